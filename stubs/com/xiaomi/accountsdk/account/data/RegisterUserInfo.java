// Stand-in for the sign-in SDK's RegisterUserInfo (com.xiaomi.accountsdk.account.data), which no
// registry serves: what the server knows of a phone number whose ticket was verified.
package com.xiaomi.accountsdk.account.data;

public class RegisterUserInfo {
    public enum Status { NOT_REGISTERED, REGISTERED, RECYCLED }

    public final Status status;
    public final String ticket;
    /** A password must be given to register the number. */
    public final boolean requireServiceToken;

    public RegisterUserInfo(Status status, String ticket, boolean requireServiceToken) {
        this.status = status;
        this.ticket = ticket;
        this.requireServiceToken = requireServiceToken;
    }
}
