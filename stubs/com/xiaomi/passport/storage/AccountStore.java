// Stand-in for the sign-in SDK's account store (com.xiaomi.passport.storage.AccountStore), which no
// registry serves. The accounts are those of Android's AccountManager (type "com.xiaomi"): the name is
// the user id, the password the account's password, and the bound phone, pass token, cUserId, captcha
// and notification demands and each sid's security / slh / ph are user data. The other stand-ins of the SDK read and write them through the helpers here.
package com.xiaomi.passport.storage;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.ActivityThread;
import android.content.Context;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.xiaomi.accountsdk.account.data.AccountInfo;

import java.io.IOException;
import java.util.UUID;

public final class AccountStore {
    public static final String ACCOUNT_TYPE = "com.xiaomi";

    private AccountStore() {
    }

    /** Keeps the account on the device: its pass token and cUserId, and the service token of its sid. */
    public static void saveAccount(Context context, AccountInfo info) {
        AccountManager manager = AccountManager.get(context);
        Account account = new Account(info.userId, ACCOUNT_TYPE);
        manager.addAccountExplicitly(account, null, null);
        manager.setUserData(account, "passToken", info.passToken);
        if (manager.getUserData(account, "cUserId") == null) {
            manager.setUserData(account, "cUserId", UUID.randomUUID().toString());
        }
        if (info.serviceId != null) {
            saveServiceToken(manager, account, info.serviceId, info.serviceToken, info.security);
        }
    }

    /**
     * The account's service token for the sid: the one kept, or, while the account holds a pass token,
     * a fresh one that the sign-in service issues from it (kept from then on). Null without either.
     */
    public static String serviceToken(AccountManager manager, Account account, String sid) {
        String token = manager.peekAuthToken(account, sid);
        if (token == null && manager.getUserData(account, "passToken") != null) {
            token = UUID.randomUUID().toString();
            saveServiceToken(manager, account, sid, token, UUID.randomUUID().toString());
        }
        return token;
    }

    /** The service token of a sid with its security, slh and ph, under the names the account manager reads. */
    private static void saveServiceToken(AccountManager manager, Account account, String sid, String token,
                                         String security) {
        manager.setAuthToken(account, sid, token);
        manager.setUserData(account, sid + "_security", security);
        manager.setUserData(account, sid + "_slh", UUID.randomUUID().toString());
        manager.setUserData(account, sid + "_ph", UUID.randomUUID().toString());
    }

    public static Context context() {
        return ActivityThread.currentApplication();
    }

    public static AccountManager manager() {
        return AccountManager.get(context());
    }

    public static SharedPreferences prefs(String name) {
        return context().getSharedPreferences(name, Context.MODE_PRIVATE);
    }

    /** The account whose user data under key equals value; a null key matches the account name. */
    public static Account find(String key, String value) {
        for (Account account : manager().getAccountsByType(ACCOUNT_TYPE)) {
            String own = key == null ? account.name : manager().getUserData(account, key);
            if (value != null && value.equals(own)) {
                return account;
            }
        }
        return null;
    }

    /** A fresh pass token, service token and security for the account and sid. */
    public static AccountInfo issue(Account account, String sid) {
        return new AccountInfo(account.name, UUID.randomUUID().toString(), sid,
                sid == null ? null : UUID.randomUUID().toString(), sid == null ? null : UUID.randomUUID().toString());
    }

    /** Requests fail with an IOException while the device has no connected network. */
    public static void checkNetwork() throws IOException {
        ConnectivityManager cm = (ConnectivityManager) context().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm.getActiveNetworkInfo();
        if (info == null || !info.isConnected()) {
            throw new IOException("no network");
        }
    }
}
