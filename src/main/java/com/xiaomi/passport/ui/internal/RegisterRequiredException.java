/*
 * Sign-in error carrying an AuthCredential and a RegisterUserInfo, both checked non-null;
 * TicketSignInPresenter's sign-in error callback unpacks them into the view's onRegisterRequired,
 * and the same pair fits register and registerFlagged.
 */
package com.xiaomi.passport.ui.internal;

import com.xiaomi.accountsdk.account.data.RegisterUserInfo;

import kotlin.jvm.internal.Intrinsics;

public final class RegisterRequiredException extends AuthException {
    private final AuthCredential credential;
    private final RegisterUserInfo userInfo;

    public final AuthCredential getCredential() {
        return this.credential;
    }

    public final RegisterUserInfo getUserInfo() {
        return this.userInfo;
    }

    public RegisterRequiredException(AuthCredential authCredential, RegisterUserInfo userInfo) {
        super();
        Intrinsics.checkParameterIsNotNull(authCredential, "authCredential");
        Intrinsics.checkParameterIsNotNull(userInfo, "userInfo");
        this.credential = authCredential;
        this.userInfo = userInfo;
    }
}
