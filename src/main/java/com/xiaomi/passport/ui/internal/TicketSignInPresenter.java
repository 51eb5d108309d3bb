/*
 * Carries a phone from SMS ticket to a signed-in account. sendTicket asks the repository for a
 * ticket, verifyTicket wraps phone, ticket and sid into an AuthCredential, and register,
 * registerFlagged and authenticate hand RegisterCredential objects to the same private signIn.
 * signIn passes the credential to the BaseLoginHandler picked by client name and maps each result
 * to a view callback: success, a registration, password or notification prompt, or an error. The
 * phone's activator token goes back to the repository after a successful sign-in and on
 * token-expiry errors.
 */
package com.xiaomi.passport.ui.internal;

import android.content.Context;
import android.text.TextUtils;
import android.widget.Toast;

import com.xiaomi.accountsdk.account.data.AccountInfo;
import com.xiaomi.accountsdk.account.data.ActivatorPhoneInfo;
import com.xiaomi.accountsdk.account.data.RegisterUserInfo;
import com.xiaomi.accountsdk.account.exception.ActivatorTokenExpiredException;
import com.xiaomi.accountsdk.account.exception.InvalidPhoneException;
import com.xiaomi.accountsdk.account.exception.InvalidTicketException;
import com.xiaomi.accountsdk.account.exception.NeedNotificationException;
import com.xiaomi.accountsdk.account.exception.PhoneBindTooManyException;
import com.xiaomi.accountsdk.account.exception.TooManySmsException;
import com.xiaomi.accountsdk.utils.AccountLog;
import com.xiaomi.passport.ui.R;

import java.io.IOException;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;

public final class TicketSignInPresenter implements TicketSignInContract.Presenter {
    private final Context context;
    /**
     * Service id copied into every credential buildCredential makes.
     */
    private final String sid;
    private final TicketSignInContract.View view;
    private final String clientName;
    private AuthRepository authRepository;
    /**
     * Looked up once from clientName in the constructor and shared by every signIn call.
     */
    private final BaseLoginHandler loginHandler;
    /**
     * Same tag as PhoneLoginPresenter uses.
     */
    private final String logTag = "PhTicketSignIn";

    public final Context getContext() {
        return this.context;
    }

    public final TicketSignInContract.View getView() {
        return this.view;
    }

    @Override
    public void sendTicket(final PhoneWrapper phone, CaptchaInput captcha) {
        Intrinsics.checkParameterIsNotNull(phone, "phone");
        // This path never calls showLoading. Errors call hideLoading, while success goes straight
        // to onTicketSent with no account info.
        final class TicketSentCallback extends Lambda implements Function1 {
            TicketSentCallback() {
                super(1);
            }

            public final void handleTicketSent(String it) {
                Intrinsics.checkParameterIsNotNull(it, "it");
                // The sent string is not used; the view only learns that a ticket went out, with
                // no phone passed back.
                TicketSignInPresenter.this.getView().onTicketSent();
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
                // This path ends loading with hideLoading, where signIn uses dismissLoadingDialog;
                // every error branch calls it first.
                TicketSignInPresenter.this.getView().hideLoading();
                if (it instanceof CaptchaException) {
                    TicketSignInPresenter.this.getView().onCaptchaRequired(((CaptchaException) it).getCaptcha(), phone);
                } else if (it instanceof IOException) {
                    TicketSignInPresenter.this.getView().onIoError((IOException) it);
                } else if (it instanceof TooManySmsException) {
                    TicketSignInPresenter.this.getView().showErrorRes(R.string.passport_send_too_many_sms);
                } else if (it instanceof InvalidPhoneException) {
                    TicketSignInPresenter.this.getView().showErrorRes(R.string.passport_error_phone_error);
                } else if (it instanceof ActivatorTokenExpiredException) {
                    TicketSignInPresenter.this.invalidateActivatorToken(TicketSignInPresenter.this.getContext(), phone);
                    Toast.makeText(TicketSignInPresenter.this.getContext(), R.string.passport_activate_token_expired, Toast.LENGTH_SHORT).show();
                } else {
                    AccountLog.warn(TicketSignInPresenter.this.logTag, "", it);
                    TicketSignInPresenter.this.getView().onFailure(it);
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
        // Both callbacks capture the final phone parameter; the captcha is not kept, so a retry
        // has to pass its answer in a new sendTicket call.
        this.authRepository.sendPhoneTicket(phone, captcha).subscribe(onTicketSent, onTicketError);
    }

    @Override
    public void verifyTicket(PhoneWrapper phone, String ticket) {
        Intrinsics.checkParameterIsNotNull(phone, "phone");
        Intrinsics.checkParameterIsNotNull(ticket, "ticket");
        // Null was already rejected above, so this catches only the empty string; a ticket of
        // spaces such as "  " has length 2, is not empty and goes on to sign-in.
        if (TextUtils.isEmpty(ticket)) {
            this.view.onTicketEmpty();
        } else {
            // The credential takes this presenter's sid and the registry's default client name,
            // not clientName.
            AuthCredential credential = this.buildCredential(phone, ticket);
            this.signIn(credential);
        }

    }

    @Override
    public void register(AuthCredential authCredential, RegisterUserInfo userInfo) {
        Intrinsics.checkParameterIsNotNull(authCredential, "authCredential");
        Intrinsics.checkParameterIsNotNull(userInfo, "userInfo");
        // The false flag is the only difference from registerFlagged, which builds the same
        // RegisterCredential with true.
        this.signIn(new RegisterCredential(authCredential, userInfo, false));
    }

    @Override
    public void authenticate(RegisterCredential authCredential) {
        Intrinsics.checkParameterIsNotNull(authCredential, "authCredential");
        // Signs in with a RegisterCredential as given, such as the one the view received through
        // onAuthRequired or onAuthError.
        this.signIn(authCredential);
    }

    @Override
    public void registerFlagged(AuthCredential authCredential, RegisterUserInfo userInfo) {
        Intrinsics.checkParameterIsNotNull(authCredential, "authCredential");
        Intrinsics.checkParameterIsNotNull(userInfo, "userInfo");
        // The true flag marks the credential as flagged; everything else matches register.
        this.signIn(new RegisterCredential(authCredential, userInfo, true));
    }

    /**
     * Every outcome after the request calls dismissLoadingDialog before its own handling. A
     * missing handler throws before any request is made, leaving loading shown.
     */
    private final void signIn(final AuthCredential credential) {
        this.view.showLoading();
        BaseLoginHandler handler = this.loginHandler;
        if (handler == null) {
            Intrinsics.throwNpe();
        }

        final class SignInSuccessCallback extends Lambda implements Function1 {
            SignInSuccessCallback() {
                super(1);
            }

            public final void handleSignInSuccess(AccountInfo it) {
                Intrinsics.checkParameterIsNotNull(it, "it");
                TicketSignInPresenter.this.getView().dismissLoadingDialog();
                // Success is reported before the token is handed back, so a throw from that step
                // cannot stop onLoginSuccess.
                TicketSignInPresenter.this.getView().onLoginSuccess(it);
                // The token is only invalidated when activate info exists, which satisfies the
                // precondition of invalidateActivatorToken.
                if (credential.getPhone().getActivateInfo() != null) {
                    TicketSignInPresenter.this.invalidateActivatorToken(TicketSignInPresenter.this.getContext(), credential.getPhone());
                }

            }

            @Override
            public Object invoke(Object value) {
                this.handleSignInSuccess((AccountInfo) value);
                return Unit.INSTANCE;
            }
        }
        final class SignInErrorCallback extends Lambda implements Function1 {
            SignInErrorCallback() {
                super(1);
            }

            public final void handleSignInError(Throwable it) {
                Intrinsics.checkParameterIsNotNull(it, "it");
                TicketSignInPresenter.this.getView().dismissLoadingDialog();
                // Order matters: the first matching type wins. PasswordRequiredException is
                // tested before InvalidPasswordException, so an error that is both leads to
                // onAuthRequired. Only IOException and unmatched errors are logged.
                if (it instanceof IOException) {
                    AccountLog.warn(TicketSignInPresenter.this.logTag, "", it);
                    TicketSignInPresenter.this.getView().onIoError((IOException) it);
                } else if (it instanceof NeedNotificationException) {
                    TicketSignInContract.View currentView = TicketSignInPresenter.this.getView();
                    // The notification URL must be non-null; a null URL throws inside this
                    // callback and onNotificationRequired is not reached.
                    String notificationUrl = ((NeedNotificationException) it).getNotificationUrl();
                    Intrinsics.checkExpressionValueIsNotNull(notificationUrl, "it.notificationUrl");
                    currentView.onNotificationRequired(notificationUrl);
                } else if (it instanceof SnsBindException) {
                    // The SnsBindException goes to the view whole, so it keeps whatever data the
                    // exception carries.
                    TicketSignInPresenter.this.getView().onSnsBindRequired((SnsBindException) it);
                } else if (it instanceof InvalidTicketException) {
                    // A rejected ticket reuses onTicketEmpty, so the view gets the same callback
                    // as for an empty entry.
                    TicketSignInPresenter.this.getView().onTicketEmpty();
                } else if (it instanceof InvalidPhoneException) {
                    TicketSignInPresenter.this.getView().showErrorRes(R.string.passport_error_phone_error);
                } else if (it instanceof RegisterRequiredException) {
                    // The view receives the credential and user info from the exception; passing
                    // them to register or registerFlagged sends them back through signIn.
                    TicketSignInPresenter.this.getView().onRegisterRequired(((RegisterRequiredException) it).getCredential(), ((RegisterRequiredException) it).getUserInfo());
                } else if (it instanceof PhoneBindTooManyException) {
                    TicketSignInPresenter.this.getView().showErrorRes(R.string.phone_bind_too_many);
                } else if (it instanceof ActivatorTokenExpiredException) {
                    // Here the credential's phone supplies the token; without activate info this
                    // throws and the toast is skipped, and no other view callback follows.
                    TicketSignInPresenter.this.invalidateActivatorToken(TicketSignInPresenter.this.getContext(), credential.getPhone());
                    Toast.makeText(TicketSignInPresenter.this.getContext(), R.string.passport_activate_token_expired, Toast.LENGTH_SHORT).show();
                } else if (it instanceof PasswordRequiredException) {
                    // The view gets a RegisterCredential, which authenticate accepts as is.
                    TicketSignInPresenter.this.getView().onAuthRequired(((PasswordRequiredException) it).getAuthCredential());
                } else if (it instanceof InvalidPasswordException) {
                    // Same credential as above, plus R.string.passport_password_req_notice as the
                    // message.
                    TicketSignInPresenter.this.getView().onAuthError(((InvalidPasswordException) it).getAuthCredential(), R.string.passport_password_req_notice);
                } else {
                    AccountLog.warn(TicketSignInPresenter.this.logTag, "", it);
                    TicketSignInPresenter.this.getView().onFailure(it);
                }

            }

            @Override
            public Object invoke(Object value) {
                this.handleSignInError((Throwable) value);
                return Unit.INSTANCE;
            }
        }
        Function1 onSuccess = new SignInSuccessCallback();
        Function1 onError = new SignInErrorCallback();
        // RegisterCredential also arrives here, since signIn takes any AuthCredential; the handler
        // gets the presenter's context, not the view.
        handler.login(this.context, credential).subscribe(onSuccess, onError);
    }

    /**
     * Public builder that verifyTicket uses; the result carries this presenter's sid and a null
     * service token.
     */
    public final AuthCredential buildCredential(PhoneWrapper phone, String ticket) {
        Intrinsics.checkParameterIsNotNull(phone, "phone");
        Intrinsics.checkParameterIsNotNull(ticket, "ticket");
        return new AuthCredential(phone, ticket, this.sid);
    }

    /**
     * Arguments are stored without null checks; clientName is used at once to pick the login
     * handler.
     */
    public TicketSignInPresenter(final Context context, final String sid, final TicketSignInContract.View view, String clientName) {
        super();
        this.context = context;
        this.sid = sid;
        this.view = view;
        this.clientName = clientName;
        this.loginHandler = LoginRegistry.instance.createHandler(this.clientName);
        this.authRepository = new AuthRepositoryImpl();
    }

    // Default-argument constructor: bit 3 of the mask selects the default client name.
    public TicketSignInPresenter(Context context, String sid, TicketSignInContract.View view, String clientName, int mask, DefaultConstructorMarker marker) {
        // Example: mask 8 selects defaultClientName() even when clientName is given; mask 0 keeps
        // clientName. The marker is not read.
        this(context, sid, view, (mask & 8) != 0 ? LoginRegistry.instance.defaultClientName() : clientName);
    }

    // Passes the activator token of the phone on to the sign-in service.
    private final void invalidateActivatorToken(Context context, PhoneWrapper phone) {
        AuthRepository service = this.authRepository;
        ActivatorPhoneInfo activateInfo = phone.getActivateInfo();
        // Without activate info there is no token to pass, so this throws a NullPointerException
        // before the repository is called.
        if (activateInfo == null) {
            Intrinsics.throwNpe();
        }
        service.invalidateActivatorToken(context, activateInfo.activatorToken);
    }
}
