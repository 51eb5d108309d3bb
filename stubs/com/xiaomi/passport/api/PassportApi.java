// Stand-in for the sign-in SDK's PassportApi (com.xiaomi.passport.api), which no registry serves.
// Checks the user id (the account's name or its bound phone) and password against the accounts in
// Android's AccountManager. A wrong password makes the account demand a captcha (user data "captcha" /
// "captcha_ick") until one login passes it. An account marked as needing verification (user data
// "need_notification") is sent to the notification page instead of being signed in.
package com.xiaomi.passport.api;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.net.Uri;

import com.xiaomi.accountsdk.account.data.AccountInfo;
import com.xiaomi.accountsdk.account.data.PasswordLoginParams;
import com.xiaomi.accountsdk.account.data.Step2LoginParams;
import com.xiaomi.accountsdk.account.exception.NeedCaptchaException;
import com.xiaomi.accountsdk.account.exception.NeedNotificationException;
import com.xiaomi.accountsdk.account.exception.NeedVerificationException;
import com.xiaomi.accountsdk.account.exception.WrongPasswordException;
import com.xiaomi.passport.storage.AccountStore;

import java.io.IOException;
import java.util.Random;
import java.util.UUID;

public final class PassportApi {
    private PassportApi() {
    }

    public static AccountInfo loginByPassword(PasswordLoginParams params)
            throws IOException, WrongPasswordException, NeedCaptchaException, NeedNotificationException {
        AccountStore.checkNetwork();
        AccountManager manager = AccountStore.manager();
        Account account = AccountStore.find(null, params.userId);
        if (account == null) {
            account = AccountStore.find("phone", params.userId);
        }
        if (account == null || params.password == null || !params.password.equals(manager.getPassword(account))) {
            if (account != null) {
                manager.setUserData(account, "captcha", Integer.toString(1000 + new Random().nextInt(9000)));
                manager.setUserData(account, "captcha_ick", null);
            }
            throw new WrongPasswordException("wrong user id or password");
        }
        String code = manager.getUserData(account, "captcha");
        if (code != null) {
            String ick = manager.getUserData(account, "captcha_ick");
            if (ick == null || !ick.equals(params.captchaIck) || !code.equalsIgnoreCase(params.captchaCode)) {
                ick = UUID.randomUUID().toString();
                manager.setUserData(account, "captcha_ick", ick);
                throw new NeedCaptchaException("https://account.example/pass/getCode?ick=" + ick);
            }
            manager.setUserData(account, "captcha", null);
            manager.setUserData(account, "captcha_ick", null);
        }
        if ("true".equals(manager.getUserData(account, "need_notification"))) {
            throw new NeedNotificationException(Uri.parse("https://account.example/pass/notification").buildUpon()
                    .appendQueryParameter("user", account.name).appendQueryParameter("sid", params.serviceId)
                    .build().toString());
        }
        return AccountStore.issue(account, params.serviceId);
    }

    /** The second step passes when the code equals the account's user data "step2_code". */
    public static AccountInfo loginByStep2(Step2LoginParams params) throws IOException, NeedVerificationException {
        AccountStore.checkNetwork();
        Account account = AccountStore.find(null, params.userId);
        if (account == null || params.step2Code == null
                || !params.step2Code.equals(AccountStore.manager().getUserData(account, "step2_code"))) {
            throw new NeedVerificationException("verification failed");
        }
        return AccountStore.issue(account, params.serviceId);
    }
}
