/*
 * Handles sign-in for the normal account type: it hands out a login fragment for a service id,
 * gives that fragment a LoginPresenter, and turns a credential into an asynchronous account
 * request. performLogin picks a repository call by the credential's runtime type, and
 * BaseLoginHandler.login then adds its save and bind-check steps to the result. A phone-ticket
 * credential does one of three things: it registers, it logs in a registered number, or it fails
 * with RegisterRequiredException, which carries the looked-up user info. attachFragment sets the
 * presenter on a fragment that findFragment or findFragmentByUser produced.
 */
package com.xiaomi.passport.ui.internal;

import android.content.Context;

import com.xiaomi.accountsdk.account.data.AccountInfo;
import com.xiaomi.accountsdk.account.data.RegisterUserInfo;

import kotlin.jvm.internal.Intrinsics;

public final class AccountLoginHandler extends BaseAuthHandler {
    public AccountLoginHandler() {
        // The handler's name is the same provider name that UserCredential stamps on password and
        // meta-login credentials.
        super(AccountType.NORMAL.getName());
    }

    @Override
    public AuthFragment findFragment(String sid) {
        Intrinsics.checkParameterIsNotNull(sid, "sid");
        return LoginFragment.Companion.newInstance(sid);
    }

    public final AuthFragment findFragmentByUser(String sid, String userId) {
        Intrinsics.checkParameterIsNotNull(sid, "sid");
        Intrinsics.checkParameterIsNotNull(userId, "userId");
        return LoginFragment.Companion.newInstance(sid, userId);
    }

    @Override
    public void attachFragment(String sid, AuthFragment fragment) {
        Intrinsics.checkParameterIsNotNull(sid, "sid");
        Intrinsics.checkParameterIsNotNull(fragment, "fragment");
        // The fragment must be a LoginFragment that also implements LoginContract.View, or one of
        // these casts throws ClassCastException.
        LoginFragment loginFragment = (LoginFragment) fragment;
        Context context = loginFragment.getContext();
        // A fragment that is not attached yet has no context, so this throws NullPointerException
        // before any presenter is built.
        if (context == null) {
            Intrinsics.throwNpe();
        }
        Intrinsics.checkExpressionValueIsNotNull(context, "fragment.context!!");
        LoginContract.View callback = (LoginContract.View) fragment;
        // The trailing null, 8 and null follow Kotlin's default-argument call form; mask 8 sets
        // bit 3, so the fourth constructor parameter takes its default.
        loginFragment.setPresenter(new LoginPresenter(context, sid, callback, null, 8, null));
    }

    @Override
    protected AsyncRequest<AccountInfo> performLogin(Credential credential) {
        Intrinsics.checkParameterIsNotNull(credential, "credential");
        // A RegisterCredential is an AuthCredential, so it takes the ticket branch; any credential
        // type not listed here ends in IllegalStateException.
        if (credential instanceof PasswordCredential) {
            return getRepository().loginWithPassword((PasswordCredential) credential);
        }
        if (credential instanceof MetaLoginCredential) {
            return getRepository().loginWithMetaLogin((MetaLoginCredential) credential);
        }
        if (credential instanceof AuthCredential) {
            // The ticket work is wrapped in a lambda for the factory, so it runs when the
            // AsyncRequest invokes it rather than inside performLogin.
            return AsyncRequest.factory.create(() -> loginWithTicket((AuthCredential) credential));
        }
        throw new IllegalStateException("not support originAuthCredential:" + credential);
    }

    /**
     * A phone ticket signs in the number's account; an unregistered number needs registering first,
     * which a RegisterCredential does.
     */
    private AccountInfo loginWithTicket(AuthCredential credential) {
        if (credential instanceof RegisterCredential) {
            return getRepository().registerAccount((RegisterCredential) credential);
        }
        RegisterUserInfo userInfo = getRepository().toRegisterUserInfo(credential);
        // For a registered number the ticket is re-wrapped as a RegisterCredential with newUser
        // false; any other status falls through to the throw.
        if (userInfo.status == RegisterUserInfo.Status.REGISTERED) {
            return getRepository().loginByPhoneTicket(new RegisterCredential(credential, userInfo, false));
        }
        // rethrow never returns; the leading throw only tells the compiler that the method ends
        // here.
        throw AccountLoginHandler.<RuntimeException>rethrow(new RegisterRequiredException(credential, userInfo));
    }

    // Throws a checked exception from a method that cannot declare it.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        // The cast to T is erased at runtime, so no check runs and the original exception
        // propagates unchanged.
        throw (T) thrown;
    }
}
