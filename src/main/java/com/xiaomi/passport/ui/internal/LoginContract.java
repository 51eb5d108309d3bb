/*
 * Groups the two interfaces that LoginPresenter and LoginFragment implement for the password
 * login.
 */
package com.xiaomi.passport.ui.internal;

/**
 * The password login screen: the view asks the presenter to sign in and shows a captcha on demand.
 */
public final class LoginContract {

    public interface Presenter {
        /**
         * captcha is null unless the server has asked for one.
         */
        void login(String userId, String password, CaptchaInput captcha);
    }

    public interface View extends LoginFlow.LoginCallback {
        void showCaptcha(Captcha captcha);
    }
}
