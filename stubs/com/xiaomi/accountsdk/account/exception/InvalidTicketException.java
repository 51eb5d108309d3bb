// Stand-in for the sign-in SDK (com.xiaomi.accountsdk.account.exception.InvalidTicketException), which no registry serves.
package com.xiaomi.accountsdk.account.exception;

public class InvalidTicketException extends AccountException {
    public InvalidTicketException(String message) {
        super(message);
    }
}
