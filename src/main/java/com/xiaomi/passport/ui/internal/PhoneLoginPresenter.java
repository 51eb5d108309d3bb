/*
 * Routes a phone number to the next login screen. login subscribes two local Function1 callbacks
 * to the repository's login-type query; on SMS the success callback chains into sendTicket, and on
 * PSW it opens password login. sendTicket subscribes a second pair to the repository's ticket
 * request and maps its result to ticket input, a captcha prompt, an error message or a
 * token-expiry exit. Both callback pairs reach view and context through the outer instance, and
 * errors not matched by type are logged under logTag before onFailure.
 */
package com.xiaomi.passport.ui.internal;

import android.content.Context;
import android.widget.Toast;

import com.xiaomi.accountsdk.account.data.ActivatorPhoneInfo;
import com.xiaomi.accountsdk.account.exception.ActivatorTokenExpiredException;
import com.xiaomi.accountsdk.account.exception.InvalidPhoneException;
import com.xiaomi.accountsdk.account.exception.TooManySmsException;
import com.xiaomi.accountsdk.utils.AccountLog;
import com.xiaomi.passport.ui.R;

import java.io.IOException;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;

/**
 * Drives phone login in two steps: ask the sign-in service which login type the phone uses, then
 * either send an SMS ticket or switch the view to password login. Each async outcome calls
 * dismissLoadingDialog before doing anything else, closing the loading state opened by showLoading.
 */
public final class PhoneLoginPresenter implements PhoneLoginContract.Presenter {
    private final Context context;
    private final String sid;
    private final PhoneLoginContract.View view;
    private final String clientName;
    /**
     * Assigned only in the constructor, yet not final; every request in this class goes through
     * it.
     */
    private AuthRepository authRepository;
    private final BaseLoginHandler loginHandler;
    /**
     * Same tag as TicketSignInPresenter uses, so warnings from both presenters share one log tag.
     */
    private final String logTag = "PhTicketSignIn";

    @Override
    public void login(PhoneWrapper phone) {
        // A null phone shows the phone error at once, with no loading state and no request.
        if (phone == null) {
            this.view.showErrorRes(R.string.passport_error_phone_error);
        } else {
            this.view.showLoading();
            // Local Lambda subclass acting as a one-argument function; super(1) sets the arity and
            // invoke casts the raw value to LoginType before handling it.
            final class LoginTypeCallback extends Lambda implements Function1 {
                LoginTypeCallback() {
                    super(1);
                }

                public final void handleLoginType(LoginType it) {
                    Intrinsics.checkParameterIsNotNull(it, "it");
                    PhoneLoginPresenter.this.getView().dismissLoadingDialog();
                    switch (it) {
                        case SMS:
                            // Mask 2 makes the helper replace the captcha with null, so this
                            // equals sendTicket(phone, null); sendTicket then calls showLoading
                            // again right after the dismiss above.
                            PhoneLoginContract.Presenter.PresenterDefaults.sendTicket(PhoneLoginPresenter.this, phone, null, 2, null);
                            break;
                        case PSW:
                            PhoneLoginContract.View loginView = PhoneLoginPresenter.this.getView();
                            String number = phone.getPhone();
                            // Password login needs the raw number; a phone without one throws a
                            // NullPointerException inside this callback, after the dialog is
                            // already dismissed.
                            if (number == null) {
                                Intrinsics.throwNpe();
                            }

                            loginView.showPasswordLogin(number);
                    }

                }

                @Override
                public Object invoke(Object value) {
                    this.handleLoginType((LoginType) value);
                    return Unit.INSTANCE;
                }
            }
            final class LoginErrorCallback extends Lambda implements Function1 {
                LoginErrorCallback() {
                    super(1);
                }

                public final void handleError(Throwable it) {
                    Intrinsics.checkParameterIsNotNull(it, "it");
                    PhoneLoginPresenter.this.getView().dismissLoadingDialog();
                    // IO errors go to the view's own handler and an invalid phone gets the same
                    // message as a null phone; only the remaining errors are logged.
                    if (it instanceof IOException) {
                        PhoneLoginPresenter.this.getView().onIoError((IOException) it);
                    } else if (it instanceof InvalidPhoneException) {
                        PhoneLoginPresenter.this.getView().showErrorRes(R.string.passport_error_phone_error);
                    } else {
                        AccountLog.warn(PhoneLoginPresenter.this.logTag, "", it);
                        PhoneLoginPresenter.this.getView().onFailure(it);
                    }

                }

                @Override
                public Object invoke(Object value) {
                    this.handleError((Throwable) value);
                    return Unit.INSTANCE;
                }
            }
            Function1 onLoginType = new LoginTypeCallback();
            Function1 onError = new LoginErrorCallback();
            // Subscribing starts the query; the view changes again only through one of the two
            // callbacks.
            this.authRepository.queryLoginType(phone).subscribe(onLoginType, onError);
        }
    }

    /**
     * Captcha may be null; login passes null through the default helper, while a CaptchaException
     * below gives the view a captcha together with this same phone.
     */
    @Override
    public void sendTicket(final PhoneWrapper phone, CaptchaInput captcha) {
        Intrinsics.checkParameterIsNotNull(phone, "phone");
        this.view.showLoading();
        final class TicketSentCallback extends Lambda implements Function1 {
            TicketSentCallback() {
                super(1);
            }

            public final void handleTicketSent(String it) {
                Intrinsics.checkParameterIsNotNull(it, "it");
                PhoneLoginPresenter.this.getView().dismissLoadingDialog();
                // The sent string itself is not used; the view gets back the phone so ticket input
                // knows which number it serves.
                PhoneLoginPresenter.this.getView().showTicketInput(phone);
            }

            @Override
            public Object invoke(Object value) {
                this.handleTicketSent((String) value);
                return Unit.INSTANCE;
            }
        }
        final class TicketErrorCallback extends Lambda implements Function1 {
            TicketErrorCallback() {
                super(1);
            }

            public final void handleTicketError(Throwable it) {
                Intrinsics.checkParameterIsNotNull(it, "it");
                PhoneLoginPresenter.this.getView().dismissLoadingDialog();
                if (it instanceof CaptchaException) {
                    PhoneLoginPresenter.this.getView().showCaptcha(((CaptchaException) it).getCaptcha(), phone);
                } else if (it instanceof IOException) {
                    PhoneLoginPresenter.this.getView().onIoError((IOException) it);
                } else if (it instanceof TooManySmsException) {
                    PhoneLoginPresenter.this.getView().showErrorRes(R.string.passport_send_too_many_sms);
                } else if (it instanceof InvalidPhoneException) {
                    PhoneLoginPresenter.this.getView().showErrorRes(R.string.passport_error_phone_error);
                } else if (it instanceof ActivatorTokenExpiredException) {
                    // Token expiry runs three steps in order; if the phone has no activate info,
                    // invalidateActivatorToken throws and neither the toast nor onTokenExpired
                    // runs.
                    PhoneLoginPresenter.this.invalidateActivatorToken(PhoneLoginPresenter.this.getContext(), phone);
                    Toast.makeText(PhoneLoginPresenter.this.getContext(), R.string.passport_activate_token_expired, Toast.LENGTH_SHORT).show();
                    PhoneLoginPresenter.this.getView().onTokenExpired();
                } else {
                    AccountLog.warn(PhoneLoginPresenter.this.logTag, "", it);
                    PhoneLoginPresenter.this.getView().onFailure(it);
                }

            }

            @Override
            public Object invoke(Object value) {
                this.handleTicketError((Throwable) value);
                return Unit.INSTANCE;
            }
        }
        Function1 onTicketSent = new TicketSentCallback();
        Function1 onTicketError = new TicketErrorCallback();
        // Both callbacks capture the phone parameter, which is why it is declared final.
        this.authRepository.sendPhoneTicket(phone, captcha).subscribe(onTicketSent, onTicketError);
    }

    /**
     * The constructor stores its arguments without null checks; only clientName is used right
     * away, to pick the login handler.
     */
    public PhoneLoginPresenter(final Context context, final String sid, final PhoneLoginContract.View view, String clientName) {
        super();
        this.context = context;
        this.sid = sid;
        this.view = view;
        this.clientName = clientName;
        // The login handler comes from the registry for this client name. authRepository always
        // starts as an AuthRepositoryImpl.
        this.loginHandler = LoginRegistry.instance.createHandler(this.clientName);
        this.authRepository = new AuthRepositoryImpl();
    }

    // Default-argument constructor: bit 3 of the mask selects the default client name.
    public PhoneLoginPresenter(Context context, String sid, PhoneLoginContract.View view, String clientName, int mask, DefaultConstructorMarker marker) {
        // Example: mask 8 passes defaultClientName() and ignores the given clientName; mask 0
        // passes clientName as given. The marker argument is not read.
        this(context, sid, view, (mask & 8) != 0 ? LoginRegistry.instance.defaultClientName() : clientName);
    }

    public final Context getContext() {
        return this.context;
    }

    public final PhoneLoginContract.View getView() {
        return this.view;
    }

    // Passes the activator token of the phone on to the sign-in service.
    private final void invalidateActivatorToken(Context context, PhoneWrapper phone) {
        AuthRepository service = this.authRepository;
        ActivatorPhoneInfo activateInfo = phone.getActivateInfo();
        // No activate info means no token to pass, so this throws a NullPointerException before
        // the repository is called.
        if (activateInfo == null) {
            Intrinsics.throwNpe();
        }
        service.invalidateActivatorToken(context, activateInfo.activatorToken);
    }
}
