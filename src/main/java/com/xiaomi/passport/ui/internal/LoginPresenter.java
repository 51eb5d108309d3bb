/*
 * Signs in with a password for one sid, through a login handler from LoginRegistry, and reports
 * the outcome to the view. login builds a PasswordCredential, adds the captcha when one is given,
 * shows the loading dialog and subscribes. Both outcomes dismiss the dialog first, and each error
 * type goes to its own view method; a captcha demand returns to showCaptcha.
 */
package com.xiaomi.passport.ui.internal;

import android.content.Context;

import com.xiaomi.accountsdk.account.exception.NeedNotificationException;

import java.io.IOException;

import kotlin.Unit;
import kotlin.jvm.internal.DefaultConstructorMarker;

/**
 * Password login through the handler picked by client name.
 */
public final class LoginPresenter implements LoginContract.Presenter {
    private final Context context;
    private final String sid;
    private final LoginContract.View view;
    private final BaseLoginHandler handler;

    public LoginPresenter(Context context, String sid, LoginContract.View view, String clientName) {
        this.context = context;
        this.sid = sid;
        this.view = view;
        // Fixed at construction, so every login from one presenter goes through the same client.
        this.handler = LoginRegistry.instance.createHandler(clientName);
    }

    // Default-argument constructor: bit 3 of the mask selects the default client name.
    public LoginPresenter(Context context, String sid, LoginContract.View view, String clientName, int mask, DefaultConstructorMarker marker) {
        // For example, mask 8 with a null clientName uses defaultClientName(), while mask 0 keeps
        // the name as given.
        this(context, sid, view, (mask & 8) != 0 ? LoginRegistry.instance.defaultClientName() : clientName);
    }

    @Override
    public void login(String userId, String password, CaptchaInput captcha) {
        Credential credential = new PasswordCredential(userId, password, sid);
        if (captcha != null) {
            // Only a captcha the view received from showCaptcha is added to the credential.
            credential.setCaptcha(captcha.getCaptchaCode(), captcha.getCaptchaIck());
        }
        view.showLoadingDialog();
        handler.login(context, credential).subscribe(account -> {
            view.dismissLoadingDialog();
            view.onLoginSuccess(account);
            return Unit.INSTANCE;
        }, error -> {
            view.dismissLoadingDialog();
            // The first matching type wins, and any error matching none of them goes to onFailure.
            if (error instanceof CaptchaException) {
                view.showCaptcha(((CaptchaException) error).getCaptcha());
            } else if (error instanceof IOException) {
                view.onIoError((IOException) error);
            } else if (error instanceof SnsBindException) {
                view.onSnsBindRequired((SnsBindException) error);
            } else if (error instanceof NeedNotificationException) {
                view.onNotificationRequired(((NeedNotificationException) error).getNotificationUrl());
            } else {
                view.onFailure(error);
            }
            return Unit.INSTANCE;
        });
    }
}
