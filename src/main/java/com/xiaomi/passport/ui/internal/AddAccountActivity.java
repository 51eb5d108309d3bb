package com.xiaomi.passport.ui.internal;

import android.accounts.AccountManager;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.AppCompatActivity;

import com.xiaomi.accountsdk.account.data.AccountInfo;

/**
 * The login and add-account screen: hosts the login-flow fragments, starting with the password login
 * for the intent's sid, and returns the signed-in account as its result.
 */
public class AddAccountActivity extends AppCompatActivity implements AddAccountListener {
    public static final String EXTRA_SID = "service_id";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState == null) {
            showFirstFragment();
        }
    }

    protected void showFirstFragment() {
        String sid = getIntent().getStringExtra(EXTRA_SID);
        if (sid == null) {
            sid = "passportapi";
        }
        BaseAuthHandler handler = (BaseAuthHandler) LoginRegistry.instance.createHandler(AccountType.NORMAL.getName());
        AuthFragment fragment = handler.findFragment(sid);
        getSupportFragmentManager().beginTransaction().replace(android.R.id.content, fragment).commitNow();
        handler.attachFragment(sid, fragment);
    }

    @Override
    public void gotoFragment(Fragment fragment, boolean addToStack) {
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction()
                .replace(android.R.id.content, fragment);
        if (addToStack) {
            transaction.addToBackStack(null);
        }
        transaction.commit();
    }

    @Override
    public void goBack(boolean finishWhenFirst) {
        if (!getSupportFragmentManager().popBackStackImmediate() && finishWhenFirst) {
            finish();
        }
    }

    @Override
    public void onAddAccountSuccess(AccountInfo accountInfo) {
        Intent result = new Intent();
        result.putExtra(AccountManager.KEY_ACCOUNT_NAME, accountInfo.userId);
        result.putExtra(AccountManager.KEY_ACCOUNT_TYPE, "com.xiaomi");
        setResult(RESULT_OK, result);
        finish();
    }
}
