/*
 * SNS credential that carries an authorization code along with the provider id, app id and sid
 * held by SnsCredential.
 */
package com.xiaomi.passport.ui.internal;

public final class SnsAuthCodeCredential extends SnsCredential {
    private final String code;

    public final String getCode() {
        return this.code;
    }

    public SnsAuthCodeCredential(String providerId, String appId, String code, String sid) {
        super(providerId, appId, sid);
        this.code = code;
    }
}
