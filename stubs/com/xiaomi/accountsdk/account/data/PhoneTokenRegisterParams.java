// Stand-in for the sign-in SDK's PhoneTokenRegisterParams (com.xiaomi.accountsdk.account.data), which
// no registry serves.
package com.xiaomi.accountsdk.account.data;

public class PhoneTokenRegisterParams {
    public String serviceId, password, phone, ticket;
    public ActivatorPhoneInfo activatorPhoneInfo;

    public static class Builder {
        private final PhoneTokenRegisterParams p = new PhoneTokenRegisterParams();

        public Builder setServiceId(String v) { p.serviceId = v; return this; }
        public Builder setPassword(String v) { p.password = v; return this; }
        public Builder setPhoneTicket(String phone, String ticket) { p.phone = phone; p.ticket = ticket; return this; }
        public Builder setActivatorPhoneInfo(ActivatorPhoneInfo v) { p.activatorPhoneInfo = v; return this; }
        public PhoneTokenRegisterParams build() { return p; }
    }
}
