/*
 * Pairs the code the user typed with the ick of the captcha it answers.
 * AuthRepository.sendPhoneTicket takes it alongside the phone.
 */
package com.xiaomi.passport.ui.internal;

import kotlin.jvm.internal.Intrinsics;

public final class CaptchaInput {
    private final String captchaCode;
    private final String captchaIck;

    /**
     * Both values must be non-null, but empty strings pass these checks.
     */
    public CaptchaInput(String captchaCode, String captchaIck) {
        Intrinsics.checkParameterIsNotNull(captchaCode, "captchaCode");
        Intrinsics.checkParameterIsNotNull(captchaIck, "captchaIck");
        this.captchaCode = captchaCode;
        this.captchaIck = captchaIck;
    }

    public final String getCaptchaCode() {
        return this.captchaCode;
    }

    public final String getCaptchaIck() {
        return this.captchaIck;
    }
}
