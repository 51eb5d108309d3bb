// Stand-in for the sign-in SDK (com.xiaomi.accountsdk.account.exception.CreateUserNotActivatedException), which no registry serves.
package com.xiaomi.accountsdk.account.exception;

public class CreateUserNotActivatedException extends AccountException {
    public CreateUserNotActivatedException(String message) {
        super(message);
    }
}
