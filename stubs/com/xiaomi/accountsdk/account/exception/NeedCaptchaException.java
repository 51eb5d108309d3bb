// Stand-in for the sign-in SDK (com.xiaomi.accountsdk.account.exception.NeedCaptchaException), which no registry serves.
package com.xiaomi.accountsdk.account.exception;

public class NeedCaptchaException extends AccountException {
    private final String captchaUrl;

    public NeedCaptchaException(String captchaUrl) {
        super("captcha required");
        this.captchaUrl = captchaUrl;
    }

    public String getCaptchaUrl() {
        return captchaUrl;
    }
}
