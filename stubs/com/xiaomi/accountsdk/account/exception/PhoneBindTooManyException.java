// Stand-in for the sign-in SDK (com.xiaomi.accountsdk.account.exception.PhoneBindTooManyException), which no registry serves.
package com.xiaomi.accountsdk.account.exception;

public class PhoneBindTooManyException extends AccountException {
    public PhoneBindTooManyException(String message) {
        super(message);
    }
}
