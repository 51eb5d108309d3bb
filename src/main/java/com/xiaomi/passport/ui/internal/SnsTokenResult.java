package com.xiaomi.passport.ui.internal;

/**
 * All SnsCredential values are null here. The only data of its own is token.
 */
public final class SnsTokenResult extends SnsCredential {
    private String token;

    public final String getToken() {
        return this.token;
    }

    protected SnsTokenResult() {
        super(null, null, null);
    }

}
