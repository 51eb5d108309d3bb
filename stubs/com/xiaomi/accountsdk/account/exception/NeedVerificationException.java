// Stand-in for the sign-in SDK (com.xiaomi.accountsdk.account.exception.NeedVerificationException), which no registry serves.
package com.xiaomi.accountsdk.account.exception;

public class NeedVerificationException extends AccountException {
    public NeedVerificationException(String message) {
        super(message);
    }
}
