// Stand-in for the sign-in SDK (com.xiaomi.accountsdk.account.exception.WrongPasswordException), which no registry serves.
package com.xiaomi.accountsdk.account.exception;

public class WrongPasswordException extends AccountException {
    public WrongPasswordException(String message) {
        super(message);
    }
}
