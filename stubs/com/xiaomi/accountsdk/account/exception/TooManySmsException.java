// Stand-in for the sign-in SDK (com.xiaomi.accountsdk.account.exception.TooManySmsException), which no registry serves.
package com.xiaomi.accountsdk.account.exception;

public class TooManySmsException extends AccountException {
    public TooManySmsException(String message) {
        super(message);
    }
}
