// Stand-in for the sign-in SDK's account manager, which no registry serves. Accounts are kept in
// Android's AccountManager; the service token for a sid is the account's auth token for that sid,
// issued from its pass token where there is none yet (AccountStore), and security / slh / ph /
// cUserId are the account's user data.
package com.xiaomi.passport.accountmanager;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.accounts.AccountManagerCallback;
import android.accounts.AccountManagerFuture;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;

import com.xiaomi.passport.servicetoken.ServiceTokenResult;
import com.xiaomi.passport.servicetoken.ServiceTokenFuture;
import com.xiaomi.passport.storage.AccountStore;

import java.util.concurrent.TimeUnit;

public class SystemAccountManager {

    private static final String ACCOUNT_TYPE = "com.xiaomi";

    private final AccountManager accountManager;

    private SystemAccountManager(Context context) {
        accountManager = AccountManager.get(context.getApplicationContext());
    }

    public static SystemAccountManager get(Context context) {
        return new SystemAccountManager(context);
    }

    /** Asks the signed-in account's service token for the sid. */
    public ServiceTokenFuture getServiceToken(Context context, final String sid) {
        return new ServiceTokenFuture(() -> {
            Account[] accounts = accountManager.getAccountsByType(ACCOUNT_TYPE);
            if (accounts.length == 0) {
                return new ServiceTokenResult(sid, null, null, ServiceTokenResult.ErrorCode.ERROR_NO_ACCOUNT,
                        null, null, null);
            }
            Account account = accounts[0];
            String token = AccountStore.serviceToken(accountManager, account, sid);
            if (token == null) {
                return new ServiceTokenResult(sid, null, null, ServiceTokenResult.ErrorCode.ERROR_AUTH_FAILED,
                        null, null, null);
            }
            return new ServiceTokenResult(sid, token,
                    accountManager.getUserData(account, sid + "_security"),
                    ServiceTokenResult.ErrorCode.ERROR_NONE,
                    accountManager.getUserData(account, sid + "_slh"),
                    accountManager.getUserData(account, sid + "_ph"),
                    accountManager.getUserData(account, "cUserId"));
        });
    }

    /** Invalidates the result's token, so the next request gets a fresh one. */
    public ServiceTokenFuture invalidateServiceToken(Context context,
                                                     final ServiceTokenResult tokenResult) {
        return new ServiceTokenFuture(() -> {
            accountManager.invalidateAuthToken(ACCOUNT_TYPE, tokenResult.serviceToken);
            return tokenResult;
        });
    }

    /**
     * Adds an account of the type: when one is signed in already the result names it; otherwise the
     * result holds (under KEY_INTENT) the system screen that adds one. The callback runs on the
     * handler, or on the main thread when the handler is null.
     */
    public AccountManagerFuture<Bundle> addAccount(String accountType, String authTokenType,
                                                   String[] features, Bundle options, Activity activity,
                                                   final AccountManagerCallback<Bundle> callback, Handler handler) {
        final Bundle result = new Bundle();
        Account[] accounts = accountManager.getAccountsByType(accountType);
        if (accounts.length > 0) {
            result.putString(AccountManager.KEY_ACCOUNT_NAME, accounts[0].name);
            result.putString(AccountManager.KEY_ACCOUNT_TYPE, accountType);
        } else {
            Intent intent = new Intent(Settings.ACTION_ADD_ACCOUNT);
            intent.putExtra(Settings.EXTRA_ACCOUNT_TYPES, new String[] {accountType});
            result.putParcelable(AccountManager.KEY_INTENT, intent);
        }
        final AccountManagerFuture<Bundle> future = new AccountManagerFuture<Bundle>() {
            @Override public boolean cancel(boolean mayInterruptIfRunning) { return false; }
            @Override public boolean isCancelled() { return false; }
            @Override public boolean isDone() { return true; }
            @Override public Bundle getResult() { return result; }
            @Override public Bundle getResult(long timeout, TimeUnit unit) { return result; }
        };
        if (callback != null) {
            (handler != null ? handler : new Handler(Looper.getMainLooper())).post(() -> callback.run(future));
        }
        return future;
    }
}
