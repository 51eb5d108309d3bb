// Stand-in for the sign-in SDK's UiController (com.xiaomi.passport.uicontroller), which no registry
// serves. Phone numbers are those bound to accounts of Android's AccountManager (user data "phone");
// an SMS ticket sent to a number is kept in the preferences "passport_sms" (the number's inbox and
// the server's record alike). Each call runs at once and hands back its finished future.
package com.xiaomi.passport.uicontroller;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.os.Bundle;

import com.xiaomi.accountsdk.account.data.AccountInfo;
import com.xiaomi.accountsdk.account.data.ActivatorPhoneInfo;
import com.xiaomi.accountsdk.account.data.PhoneTicketLoginParams;
import com.xiaomi.accountsdk.account.data.PhoneTokenRegisterParams;
import com.xiaomi.accountsdk.account.data.QueryUserInfoParams;
import com.xiaomi.accountsdk.account.data.RegisterUserInfo;
import com.xiaomi.accountsdk.account.data.SendPhoneTicketParams;
import com.xiaomi.accountsdk.account.exception.InvalidPhoneException;
import com.xiaomi.accountsdk.account.exception.InvalidTicketException;
import com.xiaomi.passport.data.LoginPreference;
import com.xiaomi.passport.phone.activator.ActivatorPhoneService;
import com.xiaomi.passport.storage.AccountStore;

import java.util.Random;
import java.util.concurrent.Callable;
import java.util.concurrent.Future;
import java.util.concurrent.FutureTask;

public class UiController {
    public enum ErrorType { }

    public interface CaptchaListener {
        void onPhoneNumInvalid();

        void onSmsCodeSent(int count);

        void onError(ErrorType type, String message);

        void onNeedCaptcha(String captchaUrl);

        void onTicketSendLimit();

        void onActivatorTokenExpired();
    }

    public interface LoginListener {
        void onPhoneNumInvalid();

        void onLoginSuccess(AccountInfo accountInfo);

        void onNeedNotification(String serviceId, String notificationUrl);

        void onLoginFailed(ErrorType type, String message, boolean canRetry);

        void onTicketInvalid();
    }

    public interface TokenRegisterListener {
        void onPhoneNumInvalid();

        void onRegisterSuccess(AccountInfo accountInfo);

        void onRegisterFailed(ErrorType type, String message);

        void onTokenExpired();
    }

    public interface RegisterListener {
        void onPhoneNumInvalid();

        void onNotRegistered(RegisterUserInfo userInfo);

        void onError(ErrorType type, String message);

        void onTicketInvalid();

        void onRegistered(RegisterUserInfo userInfo);

        void onRecycled(RegisterUserInfo userInfo);
    }

    private static <T> Future<T> run(Callable<T> call) {
        FutureTask<T> task = new FutureTask<>(call);
        task.run();
        return task;
    }

    private static String checkPhone(String phone) throws InvalidPhoneException {
        if (phone == null || !phone.matches("\\+?[0-9]{5,15}")) {
            throw new InvalidPhoneException("invalid phone: " + phone);
        }
        return phone;
    }

    /** The phone of the request: the number with its SMS ticket, or the device's vouched-for number. */
    private static String verifiedPhone(String phone, String ticket, ActivatorPhoneInfo info) throws Exception {
        if (phone == null) {
            return ActivatorPhoneService.phoneOf(info);
        }
        checkPhone(phone);
        if (ticket == null || !ticket.equals(AccountStore.prefs("passport_sms").getString(phone, null))) {
            throw new InvalidTicketException("invalid ticket");
        }
        return phone;
    }

    /** A number bound to an account with a password signs in by password, any other by SMS. */
    public static Future<LoginPreference> getLoginPreference(String phone, String serviceId, String region) {
        return run(() -> {
            AccountStore.checkNetwork();
            Account account = AccountStore.find("phone", checkPhone(phone));
            boolean password = account != null && AccountStore.manager().getPassword(account) != null;
            return new LoginPreference(password ? LoginPreference.Type.password : LoginPreference.Type.ticket);
        });
    }

    public Future<Integer> sendPhoneTicket(SendPhoneTicketParams params, CaptchaListener listener) {
        return run(() -> {
            AccountStore.checkNetwork();
            String phone = params.phone != null ? checkPhone(params.phone) : ActivatorPhoneService.phoneOf(params.activatorPhoneInfo);
            AccountStore.prefs("passport_sms").edit()
                    .putString(phone, Integer.toString(100000 + new Random().nextInt(900000))).apply();
            listener.onSmsCodeSent(1);
            return 1;
        });
    }

    public Future<AccountInfo> loginByPhoneTicket(PhoneTicketLoginParams params, LoginListener listener) {
        return run(() -> {
            AccountStore.checkNetwork();
            String phone = verifiedPhone(params.phone, params.ticket, params.activatorPhoneInfo);
            Account account = AccountStore.find("phone", phone);
            if (account == null) {
                throw new InvalidPhoneException("no account for " + phone);
            }
            AccountInfo info = AccountStore.issue(account, params.serviceId);
            listener.onLoginSuccess(info);
            return info;
        });
    }

    /** Makes a new account for the number; a recycled account bound to it loses the number. */
    public Future<AccountInfo> registerByPhoneToken(PhoneTokenRegisterParams params, TokenRegisterListener listener) {
        return run(() -> {
            AccountStore.checkNetwork();
            String phone = verifiedPhone(params.phone, params.ticket, params.activatorPhoneInfo);
            AccountManager manager = AccountStore.manager();
            Account old = AccountStore.find("phone", phone);
            if (old != null) {
                manager.setUserData(old, "phone", null);
            }
            Account account = new Account(Long.toString(10000000L + new Random().nextInt(90000000)), AccountStore.ACCOUNT_TYPE);
            Bundle data = new Bundle();
            data.putString("phone", phone);
            manager.addAccountExplicitly(account, params.password, data);
            AccountInfo info = AccountStore.issue(account, params.serviceId);
            listener.onRegisterSuccess(info);
            return info;
        });
    }

    /** An account bound to the number is registered, or recycled when marked so (user data "recycled"). */
    public Future<RegisterUserInfo> queryPhoneUserInfo(QueryUserInfoParams params, RegisterListener listener) {
        return run(() -> {
            AccountStore.checkNetwork();
            String phone = verifiedPhone(params.phone, params.ticket, params.activatorPhoneInfo);
            Account account = AccountStore.find("phone", phone);
            if (account == null) {
                RegisterUserInfo info = new RegisterUserInfo(RegisterUserInfo.Status.NOT_REGISTERED, params.ticket, false);
                listener.onNotRegistered(info);
                return info;
            }
            if ("true".equals(AccountStore.manager().getUserData(account, "recycled"))) {
                RegisterUserInfo info = new RegisterUserInfo(RegisterUserInfo.Status.RECYCLED, params.ticket, true);
                listener.onRecycled(info);
                return info;
            }
            RegisterUserInfo info = new RegisterUserInfo(RegisterUserInfo.Status.REGISTERED, params.ticket, false);
            listener.onRegistered(info);
            return info;
        });
    }
}
