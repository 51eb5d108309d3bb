// Stand-in for the sign-in SDK (com.xiaomi.accountsdk.account.exception.ActivatorTokenExpiredException), which no registry serves.
package com.xiaomi.accountsdk.account.exception;

public class ActivatorTokenExpiredException extends AccountException {
    public ActivatorTokenExpiredException(String message) {
        super(message);
    }
}
