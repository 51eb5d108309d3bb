/*
 * An AuthException that always carries a RegisterCredential, because the constructor rejects null.
 * TicketSignInFragment sets a password on such credentials before it authenticates with them.
 */
package com.xiaomi.passport.ui.internal;

import kotlin.jvm.internal.Intrinsics;

/**
 * Wraps a RegisterCredential, which keeps phone, ticket, sid, service token and user info.
 */
public final class PasswordRequiredException extends AuthException {
    private final RegisterCredential authCredential;

    public PasswordRequiredException(RegisterCredential authCredential) {
        super();
        Intrinsics.checkParameterIsNotNull(authCredential, "authCredential");
        this.authCredential = authCredential;
    }

    public final RegisterCredential getAuthCredential() {
        return this.authCredential;
    }
}
