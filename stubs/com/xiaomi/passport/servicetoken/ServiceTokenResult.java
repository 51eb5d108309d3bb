// Stand-in for the sign-in SDK's service token result, which no registry serves. Written from its
// callers.
package com.xiaomi.passport.servicetoken;

public class ServiceTokenResult {

    /** The sid the token belongs to. */
    public final String sid;
    public final String serviceToken;
    public final String security;
    public final ErrorCode errorCode;
    public final String slh;
    public final String ph;
    public final String cUserId;

    public ServiceTokenResult(String sid, String token, String security, ErrorCode errorCode,
                              String slh, String ph, String cUserId) {
        this.sid = sid;
        this.serviceToken = token;
        this.security = security;
        this.errorCode = errorCode;
        this.slh = slh;
        this.ph = ph;
        this.cUserId = cUserId;
    }

    /** Error codes of a token request. */
    public enum ErrorCode {
        ERROR_NONE,
        ERROR_NO_ACCOUNT,
        ERROR_AUTH_FAILED
    }

    /** Builds a result that names a token, e.g. one to invalidate. */
    public static class Builder {
        private final String sid;
        private String token;
        private String security;

        public Builder(String sid) {
            this.sid = sid;
        }

        public Builder serviceToken(String token) {
            this.token = token;
            return this;
        }

        public Builder security(String security) {
            this.security = security;
            return this;
        }

        public ServiceTokenResult build() {
            return new ServiceTokenResult(sid, token, security, ErrorCode.ERROR_NONE, null, null, null);
        }
    }
}
