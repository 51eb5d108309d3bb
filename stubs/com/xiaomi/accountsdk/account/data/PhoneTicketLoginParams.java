// Stand-in for the sign-in SDK's PhoneTicketLoginParams (com.xiaomi.accountsdk.account.data), which no
// registry serves.
package com.xiaomi.accountsdk.account.data;

public class PhoneTicketLoginParams {
    public String serviceId, phone, ticket;
    public ActivatorPhoneInfo activatorPhoneInfo;

    public static class Builder {
        private final PhoneTicketLoginParams p = new PhoneTicketLoginParams();

        public Builder setServiceId(String v) { p.serviceId = v; return this; }
        public Builder setPhoneTicket(String phone, String ticket) { p.phone = phone; p.ticket = ticket; return this; }
        public Builder setActivatorPhoneTicket(ActivatorPhoneInfo info, String ticket) { p.activatorPhoneInfo = info; p.ticket = ticket; return this; }
        public PhoneTicketLoginParams build() { return p; }
    }
}
