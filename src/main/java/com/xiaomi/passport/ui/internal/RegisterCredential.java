/*
 * Phone-ticket credential extended with the looked-up RegisterUserInfo and a flag saying whether
 * the user is new. AccountLoginHandler uses it both to register and to log in a registered number.
 * It copies the phone, the ticket, the sid and the service token from an existing AuthCredential.
 * The password starts null and can be set afterwards.
 */
package com.xiaomi.passport.ui.internal;

import com.xiaomi.accountsdk.account.data.RegisterUserInfo;

import kotlin.jvm.internal.Intrinsics;

public final class RegisterCredential extends AuthCredential {
    private final boolean newUser;
    private final RegisterUserInfo userInfo;
    private String password;

    public final RegisterUserInfo getUserInfo() {
        return this.userInfo;
    }

    public final String getPassword() {
        return this.password;
    }

    public final void setPassword(String password) {
        this.password = password;
    }

    public final boolean isNewUser() {
        return this.newUser;
    }

    public RegisterCredential(AuthCredential originAuthCredential, RegisterUserInfo userInfo, boolean newUser) {
        // originAuthCredential is read in this super call before the null check below, so a null
        // origin fails with a plain NullPointerException here.
        super(originAuthCredential.getPhone(), originAuthCredential.getTicket(), originAuthCredential.getSid());
        Intrinsics.checkParameterIsNotNull(originAuthCredential, "originAuthCredential");
        Intrinsics.checkParameterIsNotNull(userInfo, "userInfo");
        this.userInfo = userInfo;
        this.newUser = newUser;
        // The service token is copied after construction because the super constructor takes only
        // the phone, the ticket and the sid.
        setServiceToken(originAuthCredential.getServiceToken());
    }
}
