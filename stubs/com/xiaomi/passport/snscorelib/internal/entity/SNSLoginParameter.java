// Stand-in for the sign-in SDK's SNSLoginParameter (com.xiaomi.passport.snscorelib.internal.entity),
// which no registry serves.
package com.xiaomi.passport.snscorelib.internal.entity;

public class SNSLoginParameter {
    public String code, accessToken, sid, appId;

    public static class Builder {
        private final SNSLoginParameter p = new SNSLoginParameter();

        public Builder code(String v) { p.code = v; return this; }
        public Builder accessToken(String v) { p.accessToken = v; return this; }
        public Builder sid(String v) { p.sid = v; return this; }
        public Builder appId(String v) { p.appId = v; return this; }
        public SNSLoginParameter build() { return p; }
    }
}
