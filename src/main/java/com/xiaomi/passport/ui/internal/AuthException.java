/*
 * Base checked exception for sign-in failures; the no-argument form leaves the message and the
 * cause null.
 */
package com.xiaomi.passport.ui.internal;

import android.accounts.AccountsException;

public class AuthException extends AccountsException {
    public AuthException(String s, Throwable e) {
        super(s, e);
    }

    public AuthException() {
        this(null, null);
    }
}
