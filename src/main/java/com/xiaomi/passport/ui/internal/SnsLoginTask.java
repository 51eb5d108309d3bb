/*
 * Base for logging in through a social-network provider. startLogin records the sid and calls the
 * subclass's login, and the subclass later passes the provider's auth code to createCredential,
 * which stores an SnsAuthCodeCredential in a static slot. performLogin turns an auth-code or token
 * credential into an AsyncRequest whose callable calls SNSRequest. When the server answers that
 * binding is required, the bind parameter from that exception is saved in a static slot before the
 * exception is rethrown. The Companion reads and clears both static slots.
 */
package com.xiaomi.passport.ui.internal;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.xiaomi.accountsdk.account.data.AccountInfo;
import com.xiaomi.accountsdk.account.exception.AccountException;
import com.xiaomi.accountsdk.request.AccessDeniedException;
import com.xiaomi.accountsdk.request.AuthenticationFailureException;
import com.xiaomi.accountsdk.request.InvalidResponseException;
import com.xiaomi.passport.snscorelib.internal.entity.SNSBindParameter;
import com.xiaomi.passport.snscorelib.internal.entity.SNSLoginParameter;
import com.xiaomi.passport.snscorelib.internal.exception.SNSLoginException;
import com.xiaomi.passport.snscorelib.internal.request.SNSRequest;

import java.io.IOException;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

public abstract class SnsLoginTask extends BaseLoginHandler {
    /**
     * Static, so one bind parameter is shared by every task instance and the Companion, and each
     * new bind-required failure overwrites it.
     */
    private static SNSBindParameter bindParameter;
    /**
     * Static credential slot written by createCredential and setCredential and shared across all
     * tasks.
     */
    private static SnsCredential credential;
    public static final Companion Companion = new Companion(null);
    /**
     * Set by startLogin; createCredential throws while it is still null.
     */
    public String sid;

    public SnsLoginTask(String name) {
        super(name);
        Intrinsics.checkParameterIsNotNull(name, "name");
    }

    protected abstract void login(Activity activity);

    public abstract int getLogoResId();

    /**
     * Does nothing by default, for providers whose login needs no activity result.
     */
    public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
        Intrinsics.checkParameterIsNotNull(activity, "activity");
    }

    public int getRequestCode() {
        // Default request code for subclasses that don't supply their own.
        return -100;
    }

    public int getFallbackCode() {
        return -1;
    }

    public abstract String getAppId(Context context);

    /**
     * Static wrapper that only calls the task's private loginByCode.
     */
    public static final AccountInfo loginWithCodeCredential(
            SnsLoginTask loginTask, SnsAuthCodeCredential credential)
            throws AccountException, AccessDeniedException, AuthenticationFailureException, InvalidResponseException,
            SNSLoginException, SNSRequest.BindRequiredException,
            IOException {
        return loginTask.loginByCode(credential);
    }

    public static final AccountInfo loginWithTokenCredential(
            SnsLoginTask loginTask, SnsTokenResult credential)
            throws AccountException, AccessDeniedException, AuthenticationFailureException, InvalidResponseException,
            SNSLoginException, SNSRequest.BindRequiredException,
            IOException {
        return loginTask.loginByAccessToken(credential);
    }

    public static final void setBindParameter(SNSBindParameter parameter) {
        bindParameter = parameter;
    }

    public static final void setCredential(SnsCredential credential) {
        SnsLoginTask.credential = credential;
    }

    /**
     * Has the same effect as setBindParameter, since storeBindParameter writes the same static
     * field whichever task is passed.
     */
    public static final void updateBindParameter(
            SnsLoginTask loginTask, SNSBindParameter parameter) {
        loginTask.storeBindParameter(parameter);
    }

    public static final SNSBindParameter getBindParameter() {
        return bindParameter;
    }

    public static final SnsCredential getCredential() {
        return credential;
    }

    private final void storeBindParameter(SNSBindParameter parameter) {
        bindParameter = parameter;
    }

    /**
     * Called by a subclass once the provider returns an auth code: the task name, the app id, the
     * code and the sid from startLogin become an SnsAuthCodeCredential in the static slot.
     * startLogin must run first, or the sid check throws.
     */
    protected final void createCredential(Context context, String code) {
        Intrinsics.checkParameterIsNotNull(context, "context");
        Intrinsics.checkParameterIsNotNull(code, "code");
        String name = this.getName();
        String appId = this.getAppId(context);
        String sid = this.sid;
        if (this.sid == null) {
            Intrinsics.throwUninitializedPropertyAccessException("sid");
        }

        credential = new SnsAuthCodeCredential(name, appId, code, sid);
    }

    /**
     * The sid is stored before login runs because the credential built from the provider's result
     * reads it later.
     */
    public final void startLogin(Activity activity, String sid) {
        Intrinsics.checkParameterIsNotNull(activity, "activity");
        Intrinsics.checkParameterIsNotNull(sid, "sid");
        this.sid = sid;
        this.login(activity);
    }

    @Override
    protected final AsyncRequest<AccountInfo> performLogin(Credential credential) {
        Intrinsics.checkParameterIsNotNull(credential, "credential");
        // A non-SNS credential fails at once with this exception, before any AsyncRequest is created.
        if (!(credential instanceof SnsCredential)) {
            throw new IllegalStateException("not support originAuthCredential:" + credential);
        } else {
            Function0<AccountInfo> callable = new Function0<AccountInfo>() {
                @Override
                public AccountInfo invoke() {
                    // invoke can't declare checked exceptions, so login's failures leave through
                    // rethrowUnchecked.
                    try {
                        return login();
                    } catch (Exception e) {
                        // the checked exceptions pass through unchanged
                        throw rethrowUnchecked(e);
                    }
                }

                public final AccountInfo login() throws AccountException,
                        AccessDeniedException, AuthenticationFailureException, InvalidResponseException,
                        SNSLoginException, SNSRequest.BindRequiredException, IOException {
                    try {
                        Credential origin = credential;
                        // Auth-code credentials log in by code and token results by access token;
                        // any other SnsCredential subclass gets an IllegalStateException.
                        if (origin instanceof SnsAuthCodeCredential) {
                            return SnsLoginTask.loginWithCodeCredential(
                                    SnsLoginTask.this, (SnsAuthCodeCredential) credential);
                        } else if (origin instanceof SnsTokenResult) {
                            return SnsLoginTask.loginWithTokenCredential(
                                    SnsLoginTask.this, (SnsTokenResult) credential);
                        } else {
                            throw new IllegalStateException(
                                    "not support originAuthCredential:" + credential);
                        }
                    } catch (SNSRequest.BindRequiredException e) {
                        // keep the bind parameter so the binding step can use it
                        SNSBindParameter parameter = e.getSnsBindParameter();
                        // A null bind parameter fails here instead of being stored.
                        Intrinsics.checkExpressionValueIsNotNull(parameter, "e.snsBindParameter");
                        SnsLoginTask.updateBindParameter(SnsLoginTask.this, parameter);
                        throw e;
                    }
                }
            };
            return AsyncRequest.factory.create(callable);
        }
    }

    private final AccountInfo loginByCode(SnsAuthCodeCredential credential)
            throws AccountException, AccessDeniedException, AuthenticationFailureException, InvalidResponseException,
            SNSLoginException, SNSRequest.BindRequiredException, IOException {
        // Login parameters carry the code, sid and app id, with no access token.
        SNSLoginParameter params =
                (new SNSLoginParameter.Builder())
                        .code(credential.getCode())
                        .sid(credential.getSid())
                        .appId(credential.getAppId())
                        .build();
        // A null AccountInfo is turned into an exception by the check below instead of being
        // returned.
        AccountInfo info = SNSRequest.snsLoginByCode(params);
        Intrinsics.checkExpressionValueIsNotNull(info, "SNSRequest.snsLoginByCode(params)");
        return info;
    }

    private final AccountInfo loginByAccessToken(SnsTokenResult credential)
            throws AccountException, AccessDeniedException, AuthenticationFailureException, InvalidResponseException,
            SNSLoginException, SNSRequest.BindRequiredException, IOException {
        // Same as loginByCode, except the provider's access token is sent in place of a code.
        SNSLoginParameter params =
                (new SNSLoginParameter.Builder())
                        .accessToken(credential.getToken())
                        .sid(credential.getSid())
                        .appId(credential.getAppId())
                        .build();
        AccountInfo info = SNSRequest.snsLoginByAccessToken(params);
        Intrinsics.checkExpressionValueIsNotNull(info, "SNSRequest.snsLoginByAccessToken(params)");
        return info;
    }

    /**
     * T is inferred as RuntimeException at the call site and the cast is erased, so the original
     * checked exception is thrown without wrapping; the return type only lets callers write throw.
     */
    private static <T extends Throwable> RuntimeException rethrowUnchecked(Throwable thrown) throws T {
        throw (T) thrown;
    }

    /**
     * Passes every call through to the static bind-parameter and credential slots of SnsLoginTask.
     */
    public static final class Companion {

        private Companion() {
        }

        public Companion(DefaultConstructorMarker marker) {
            this();
        }

        public final SNSBindParameter getBindParameter() {
            return SnsLoginTask.getBindParameter();
        }

        public final void setBindParameter(SNSBindParameter parameter) {
            SnsLoginTask.setBindParameter(parameter);
        }

        public final void setCredential(SnsCredential credential) {
            SnsLoginTask.setCredential(credential);
        }

        public final SnsCredential getCredential() {
            return SnsLoginTask.getCredential();
        }

        /**
         * True while the shared bind parameter is non-null, for example after a bind-required
         * failure and before clearBindParameter.
         */
        public final boolean hasBindParameter() {
            return this.getBindParameter() != null;
        }

        /**
         * Writes null into the shared static slot, so every task sees the bind parameter gone.
         */
        public final void clearBindParameter() {
            this.setBindParameter(null);
        }

        /**
         * Clears the shared credential slot for all tasks, as clearBindParameter does for the bind
         * parameter.
         */
        public final void clearCredential() {
            this.setCredential(null);
        }

    }
}
