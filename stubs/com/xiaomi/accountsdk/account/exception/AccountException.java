// Stand-in for the sign-in SDK (com.xiaomi.accountsdk.account.exception.AccountException), which no registry serves.
package com.xiaomi.accountsdk.account.exception;

public class AccountException extends Exception {
    public AccountException(String message) {
        super(message);
    }
}
