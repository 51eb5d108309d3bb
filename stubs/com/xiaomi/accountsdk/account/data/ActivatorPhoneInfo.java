// Stand-in for the sign-in SDK's ActivatorPhoneInfo (com.xiaomi.accountsdk.account.data), which no
// registry serves: the device's own phone number with the token that vouches for it.
package com.xiaomi.accountsdk.account.data;

public class ActivatorPhoneInfo {
    public final String phone;
    public final String activatorToken;

    public ActivatorPhoneInfo(String phone, String activatorToken) {
        this.phone = phone;
        this.activatorToken = activatorToken;
    }
}
