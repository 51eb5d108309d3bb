// Stand-in for the sign-in SDK's SendPhoneTicketParams (com.xiaomi.accountsdk.account.data), which no
// registry serves.
package com.xiaomi.accountsdk.account.data;

public class SendPhoneTicketParams {
    public String serviceId, captchaCode, captchaIck, phone;
    public ActivatorPhoneInfo activatorPhoneInfo;

    public static class Builder {
        private final SendPhoneTicketParams p = new SendPhoneTicketParams();

        public Builder setServiceId(String v) { p.serviceId = v; return this; }
        public Builder setCaptcha(String code, String ick) { p.captchaCode = code; p.captchaIck = ick; return this; }
        public Builder setPhone(String v) { p.phone = v; return this; }
        public Builder setActivatorPhoneInfo(ActivatorPhoneInfo v) { p.activatorPhoneInfo = v; return this; }
        public SendPhoneTicketParams build() { return p; }
    }
}
