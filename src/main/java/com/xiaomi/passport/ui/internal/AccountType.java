/*
 * getName returns name(), so NORMAL gives "NORMAL".
 */
package com.xiaomi.passport.ui.internal;

/**
 * Kinds of account a login handler is registered under; the name is the handler's client name.
 */
public enum AccountType {
    NORMAL;

    public final String getName() {
        return name();
    }
}
