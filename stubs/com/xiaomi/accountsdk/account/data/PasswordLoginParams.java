// Stand-in for the sign-in SDK's PasswordLoginParams (com.xiaomi.accountsdk.account.data), which no
// registry serves.
package com.xiaomi.accountsdk.account.data;

public class PasswordLoginParams {
    public String userId, password, captchaCode, captchaIck, serviceId;

    public static class Builder {
        private final PasswordLoginParams p = new PasswordLoginParams();

        public Builder setUserId(String v) { p.userId = v; return this; }
        public Builder setPassword(String v) { p.password = v; return this; }
        public Builder setCaptchaCode(String v) { p.captchaCode = v; return this; }
        public Builder setCaptchaIck(String v) { p.captchaIck = v; return this; }
        public Builder setServiceId(String v) { p.serviceId = v; return this; }
        public PasswordLoginParams build() { return p; }
    }
}
