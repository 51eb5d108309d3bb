// Stand-in for the sign-in SDK's service token result (com.xiaomi.passport.servicetoken.ServiceTokenResult),
// which no registry serves. Written from its callers: b token, c security, d error code, h slh, i ph, j cUserId.
package com.xiaomi.passport.servicetoken;

public class ServiceTokenResult {

    /** The sid the token belongs to. */
    public final String a;
    public final String b;
    public final String c;
    public final b_2 d;
    public final String h;
    public final String i;
    public final String j;

    public ServiceTokenResult(String sid, String token, String security, b_2 errorCode,
                              String slh, String ph, String cUserId) {
        this.a = sid;
        this.b = token;
        this.c = security;
        this.d = errorCode;
        this.h = slh;
        this.i = ph;
        this.j = cUserId;
    }

    /** Error codes of a token request. */
    public enum b_2 {
        ERROR_NONE,
        ERROR_NO_ACCOUNT,
        ERROR_AUTH_FAILED
    }

    /** Builds a result that names a token, e.g. one to invalidate. */
    public static class a_2 {
        private final String sid;
        private String token;
        private String security;

        public a_2(String sid) {
            this.sid = sid;
        }

        public a_2 a(String token) {
            this.token = token;
            return this;
        }

        public a_2 b(String security) {
            this.security = security;
            return this;
        }

        public ServiceTokenResult a() {
            return new ServiceTokenResult(sid, token, security, b_2.ERROR_NONE, null, null, null);
        }
    }
}
