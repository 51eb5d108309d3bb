// Stand-in for the sign-in SDK (com.xiaomi.accountsdk.account.exception.InvalidEmailException), which no registry serves.
package com.xiaomi.accountsdk.account.exception;

public class InvalidEmailException extends AccountException {
    public InvalidEmailException(String message) {
        super(message);
    }
}
