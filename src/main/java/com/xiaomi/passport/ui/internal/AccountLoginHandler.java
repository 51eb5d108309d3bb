package com.xiaomi.passport.ui.internal;

import android.content.Context;

import com.xiaomi.accountsdk.account.data.AccountInfo;

import kotlin.jvm.internal.Intrinsics;

/**
 * Registered under AccountType.NORMAL's name, the same provider name UserCredential gives its
 * credentials.
 */
public final class AccountLoginHandler extends BaseAuthHandler {
    public AccountLoginHandler() {
        super(AccountType.NORMAL.getName());
    }

    @Override
    public AuthFragment findFragment(String sid) {
        Intrinsics.b(sid, "sid");
        return (AuthFragment) LoginFragment.Companion.newInstance(sid);
    }

    public final AuthFragment findFragmentByUser(String sid, String userId) {
        Intrinsics.b(sid, "sid");
        Intrinsics.b(userId, "userId");
        return (AuthFragment) LoginFragment.Companion.newInstance(sid, userId);
    }

    @Override
    public void attachFragment(String sid, AuthFragment fragment) {
        Intrinsics.b(sid, "sid");
        Intrinsics.b(fragment, "fragment");
        LoginFragment loginFragment = (LoginFragment) fragment;
        Context context = loginFragment.getContext();
        if (context == null) {
            Intrinsics.a();
        }
        Intrinsics.a(context, "fragment.context!!");
        LoginContract.View callback = (LoginContract.View) fragment;
        loginFragment.setPresenter(new LoginPresenter(context, sid, callback, null, 8, null));
    }

    @Override
    protected AsyncRequest<AccountInfo> performLogin(Credential credential) {
        Intrinsics.b(credential, "credential");
        if (credential instanceof PasswordCredential) {
            return getRepository().loginWithPassword((PasswordCredential) credential);
        }
        if (credential instanceof MetaLoginCredential) {
            return getRepository().loginWithMetaLogin((MetaLoginCredential) credential);
        }
        throw new IllegalStateException("not support originAuthCredential:" + credential);
    }
}
