// Stand-in for the sign-in SDK's LoginPreference (com.xiaomi.passport.data), which no registry serves:
// how a phone number prefers to sign in.
package com.xiaomi.passport.data;

public class LoginPreference {
    public enum Type { password, ticket }

    public final Type loginType;

    public LoginPreference(Type loginType) {
        this.loginType = loginType;
    }
}
