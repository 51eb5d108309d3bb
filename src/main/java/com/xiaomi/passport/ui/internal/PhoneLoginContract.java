/*
 * The Presenter takes phone input and ticket requests. The View shows what the presenter decides,
 * and through LoginFlow.LoginCallback it also receives login results.
 */
package com.xiaomi.passport.ui.internal;

/**
 * Groups the presenter and view interfaces for the phone login screen.
 */
public final class PhoneLoginContract {

    public interface Presenter {
        void login(PhoneWrapper phone);

        void sendTicket(PhoneWrapper phone, CaptchaInput captcha);

        // Default-argument helper for sendTicket: bit 1 of the mask means no captcha.
        final class PresenterDefaults {
            public static void sendTicket(Presenter presenter, PhoneWrapper phone, CaptchaInput captcha, int mask, Object superMarker) {
                // A non-null marker means a super call, which this helper cannot serve.
                if (superMarker != null) {
                    throw new UnsupportedOperationException("Super calls with default arguments not supported in this target, function: sendTicket");
                }
                // Example: mask 2 calls sendTicket(phone, null) whatever captcha was given, while
                // mask 0 passes the captcha through.
                presenter.sendTicket(phone, (mask & 2) != 0 ? null : captcha);
            }
        }
    }

    public interface View extends LoginFlow.LoginCallback {
        void showErrorRes(int resId);

        void showLoading();

        void showPasswordLogin(String phone);

        void showTicketInput(PhoneWrapper phone);

        void showCaptcha(Captcha captcha, PhoneWrapper phone);

        void onTokenExpired();
    }
}
