// Stand-in for the sign-in SDK (com.xiaomi.accountsdk.account.exception.InvalidPhoneException), which no registry serves.
package com.xiaomi.accountsdk.account.exception;

public class InvalidPhoneException extends AccountException {
    public InvalidPhoneException(String message) {
        super(message);
    }
}
