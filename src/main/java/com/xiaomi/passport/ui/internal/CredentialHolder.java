package com.xiaomi.passport.ui.internal;

import kotlin.jvm.internal.Intrinsics;

/**
 * An exception that carries a RegisterCredential to its handler. The credential is required to be
 * non-null.
 */
public final class CredentialHolder extends AuthException {
    private final RegisterCredential authCredential;

    public CredentialHolder(RegisterCredential authCredential) {
        super();
        Intrinsics.checkParameterIsNotNull(authCredential, "authCredential");
        this.authCredential = authCredential;
    }

    public final RegisterCredential getAuthCredential() {
        return this.authCredential;
    }
}
