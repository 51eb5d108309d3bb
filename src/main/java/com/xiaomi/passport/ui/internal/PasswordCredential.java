/*
 * Normal-account credential made of a user id and a password; AccountLoginHandler routes it to
 * loginWithPassword. The password is kept exactly as given and is only checked for non-null.
 */
package com.xiaomi.passport.ui.internal;

import kotlin.jvm.internal.Intrinsics;

public final class PasswordCredential extends UserCredential {
    private final String password;

    public PasswordCredential(String id, String psw, String sid) {
        super(id, sid);
        Intrinsics.checkParameterIsNotNull(id, "id");
        Intrinsics.checkParameterIsNotNull(psw, "psw");
        Intrinsics.checkParameterIsNotNull(sid, "sid");
        this.password = psw;
    }

    public final String getPassword() {
        return this.password;
    }
}
