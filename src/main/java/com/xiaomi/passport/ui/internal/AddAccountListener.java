/*
 * Implemented by AddAccountActivity; login fragments use it to replace themselves, go back or
 * report the signed-in account.
 */
package com.xiaomi.passport.ui.internal;

import android.support.v4.app.Fragment;

import com.xiaomi.accountsdk.account.data.AccountInfo;

/**
 * The host of the login-flow fragments.
 */
public interface AddAccountListener {
    /**
     * addToStack decides whether back returns to the current fragment.
     */
    void gotoFragment(Fragment fragment, boolean addToStack);

    /**
     * Returns to the previous screen; with finishWhenFirst the host closes when there is none.
     */
    void goBack(boolean finishWhenFirst);

    void onAddAccountSuccess(AccountInfo accountInfo);
}
