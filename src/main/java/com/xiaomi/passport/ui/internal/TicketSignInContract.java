/*
 * Declares the pair behind ticket sign-in: the presenter sends and verifies SMS tickets, registers
 * and authenticates, and the view gets loading, error and next-step callbacks plus those of
 * LoginFlow.LoginCallback. The outer class holds only these nested types.
 */
package com.xiaomi.passport.ui.internal;

import com.xiaomi.accountsdk.account.data.RegisterUserInfo;

public final class TicketSignInContract {

    public interface Presenter {
        void sendTicket(PhoneWrapper phone, CaptchaInput captcha);

        void verifyTicket(PhoneWrapper phone, String ticket);

        void register(AuthCredential authCredential, RegisterUserInfo userInfo);

        void authenticate(RegisterCredential authCredential);

        void registerFlagged(AuthCredential authCredential, RegisterUserInfo userInfo);

        // Default-argument helper for sendTicket: bit 1 of the mask means no captcha.
        public final class PresenterDefaults {
            /**
             * A non-null superMarker is rejected; otherwise mask 2 replaces captcha with null, so
             * sendTicket(p, c, 2, null) calls sendTicket(p, null), and mask 0 passes c unchanged.
             */
            public static void sendTicket(Presenter presenter, PhoneWrapper phone, CaptchaInput captcha, int mask, Object superMarker) {
                if (superMarker != null) {
                    throw new UnsupportedOperationException("Super calls with default arguments not supported in this target, function: sendTicket");
                } else {
                    if ((mask & 2) != 0) {
                        captcha = null;
                    }

                    presenter.sendTicket(phone, captcha);
                }
            }
        }
    }

    public interface View extends LoginFlow.LoginCallback {
        /**
         * TicketSignInPresenter also calls this when the service rejects a ticket, not only when
         * the entry is empty.
         */
        void onTicketEmpty();

        void showLoading();

        void showErrorRes(int resId);

        void hideLoading();

        void onAuthError(RegisterCredential authCredential, int resId);

        void onAuthRequired(RegisterCredential authCredential);

        void onRegisterRequired(AuthCredential authCredential, RegisterUserInfo userInfo);

        void onCaptchaRequired(Captcha captcha, PhoneWrapper phone);

        void onTicketSent();
    }
}
