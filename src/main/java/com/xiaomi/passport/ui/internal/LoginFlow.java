/*
 * Defines the callback a login flow reports to: fragment changes, showing and hiding the loading
 * dialog, and outcomes such as success, a required notification URL, a required SNS bind, an I/O
 * error or any other failure.
 */
package com.xiaomi.passport.ui.internal;

import android.support.v4.app.Fragment;

import com.xiaomi.accountsdk.account.data.AccountInfo;

import java.io.IOException;

public final class LoginFlow {

    public interface LoginCallback {
        void gotoFragment(Fragment fragment, boolean addToBackStack);

        void onNotificationRequired(String url);

        void onSnsBindRequired(SnsBindException e);

        void onIoError(IOException e);

        void onLoginSuccess(AccountInfo accountInfo);

        void onFailure(Throwable th);

        void dismissLoadingDialog();

        void showLoadingDialog();

        final class DefaultImpls {
            /**
             * Bit 2 of defaultMask marks addToBackStack as omitted and forces it to false, so mask
             * 2 with true still passes false; a non-null superCall throws
             * UnsupportedOperationException.
             */
            public static void gotoFragment(LoginCallback callback, Fragment fragment, boolean addToBackStack, int defaultMask, Object superCall) {
                if (superCall != null) {
                    throw new UnsupportedOperationException("Super calls with default arguments not supported in this target, function: gotoFragment");
                } else {
                    if ((defaultMask & 2) != 0) {
                        addToBackStack = false;
                    }

                    callback.gotoFragment(fragment, addToBackStack);
                }
            }
        }
    }
}
