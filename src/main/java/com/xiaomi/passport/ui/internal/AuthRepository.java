package com.xiaomi.passport.ui.internal;

import android.content.Context;
import android.graphics.Bitmap;

import com.xiaomi.accountsdk.account.data.AccountInfo;
import com.xiaomi.accountsdk.account.data.ActivatorPhoneInfo;
import com.xiaomi.accountsdk.account.data.RegisterUserInfo;

import java.util.List;

/**
 * loginByPhoneTicket, registerAccount and toRegisterUserInfo return results directly rather than as
 * AsyncRequest. Callers of those three have the value as soon as the call returns.
 * AccountLoginHandler uses loginWithPassword and loginWithMetaLogin.
 */
public interface AuthRepository {

    void showErrorTip(Context context, int errorMessageRes);

    AccountInfo loginByPhoneTicket(RegisterCredential authCredential);

    AsyncRequest<Captcha> fetchCaptcha(String captchaUrl);

    AsyncRequest<Bitmap> fetchCaptchaImage(String captchaUrl);

    AsyncRequest<String> sendPhoneTicket(PhoneWrapper phone, CaptchaInput captchaInputByUser);

    AsyncRequest<LoginType> queryLoginType(PhoneWrapper phone);

    AsyncRequest<AccountInfo> loginWithPassword(PasswordCredential passwordCredential);

    AsyncRequest<AccountInfo> loginWithMetaLogin(MetaLoginCredential metaLoginCredential);

    AsyncRequest<List<ActivatorPhoneInfo>> getActivatorPhones(Context context, boolean needHintView);

    AccountInfo registerAccount(RegisterCredential authCredential);

    RegisterUserInfo toRegisterUserInfo(AuthCredential authCredential);

    void invalidateActivatorToken(Context context, String activatorToken);
}
