/*
 * Carries the RegisterCredential of a failed sign-in up to the code that handles it.
 */
package com.xiaomi.passport.ui.internal;

import kotlin.jvm.internal.Intrinsics;

/**
 * An exception that carries a RegisterCredential to its handler. The credential is required to be
 * non-null.
 */
public final class InvalidPasswordException extends AuthException {
    private final RegisterCredential authCredential;

    public InvalidPasswordException(RegisterCredential authCredential) {
        super();
        // Throws at construction when the credential is null, so getAuthCredential never returns
        // null.
        Intrinsics.checkParameterIsNotNull(authCredential, "authCredential");
        this.authCredential = authCredential;
    }

    public final RegisterCredential getAuthCredential() {
        return this.authCredential;
    }
}
