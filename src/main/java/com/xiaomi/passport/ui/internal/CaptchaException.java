/*
 * Signals that sign-in needs a captcha and carries the Captcha to show; the message and the cause
 * stay null because AuthException's no-argument constructor is used.
 */
package com.xiaomi.passport.ui.internal;

import kotlin.jvm.internal.Intrinsics;

public final class CaptchaException extends AuthException {
    private final Captcha captcha;

    public CaptchaException(Captcha captcha) {
        super();
        Intrinsics.checkParameterIsNotNull(captcha, "captcha");
        this.captcha = captcha;
    }

    public final Captcha getCaptcha() {
        return this.captcha;
    }
}
