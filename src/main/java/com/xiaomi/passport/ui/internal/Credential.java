/*
 * Base sign-in credential naming a provider and a service id. Its optional captcha answer fields
 * start null until setCaptcha is called.
 */
package com.xiaomi.passport.ui.internal;

import kotlin.jvm.internal.Intrinsics;

public class Credential {
    private String captchaCode;
    private String captchaIck;
    private String provider;
    private final String sid;

    public Credential(String provider, String sid) {
        Intrinsics.checkParameterIsNotNull(provider, "provider");
        Intrinsics.checkParameterIsNotNull(sid, "sid");
        this.provider = provider;
        this.sid = sid;
    }

    public final String getProvider() {
        return this.provider;
    }

    public final String getSid() {
        return this.sid;
    }

    public final String getCaptchaCode() {
        return this.captchaCode;
    }

    public final String getCaptchaIck() {
        return this.captchaIck;
    }

    /**
     * Mutates this credential rather than copying it, and returns it so the call can be chained.
     * The code and the ick are always set together, so they stay paired.
     */
    public final Credential setCaptcha(String captchaCode, String captchaIck) {
        Intrinsics.checkParameterIsNotNull(captchaCode, "captchaCode");
        Intrinsics.checkParameterIsNotNull(captchaIck, "captchaIck");
        this.captchaCode = captchaCode;
        this.captchaIck = captchaIck;
        return this;
    }
}
