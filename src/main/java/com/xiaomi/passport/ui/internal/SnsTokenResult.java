package com.xiaomi.passport.ui.internal;

/**
 * An SNS app's access token, with the SnsCredential values of the task that signs in with it.
 */
public final class SnsTokenResult extends SnsCredential {
    private String token;

    public final String getToken() {
        return this.token;
    }

    protected SnsTokenResult() {
        super(null, null, null);
    }

    public SnsTokenResult(String provider, String appId, String sid, String token) {
        super(provider, appId, sid);
        this.token = token;
    }

}
