// Stand-in for the sign-in SDK's QueryUserInfoParams (com.xiaomi.accountsdk.account.data), which no
// registry serves.
package com.xiaomi.accountsdk.account.data;

public class QueryUserInfoParams {
    public String phone, ticket;
    public ActivatorPhoneInfo activatorPhoneInfo;

    public static class Builder {
        private final QueryUserInfoParams p = new QueryUserInfoParams();

        public Builder setPhoneTicket(String phone, String ticket) { p.phone = phone; p.ticket = ticket; return this; }
        public Builder setActivatorPhoneInfo(ActivatorPhoneInfo v) { p.activatorPhoneInfo = v; return this; }
        public QueryUserInfoParams build() { return p; }
    }
}
