// Stand-in for the sign-in SDK (com.xiaomi.accountsdk.account.exception.NeedNotificationException), which no registry serves.
package com.xiaomi.accountsdk.account.exception;

public class NeedNotificationException extends AccountException {
    private final String notificationUrl;

    public NeedNotificationException(String notificationUrl) {
        super("notification required");
        this.notificationUrl = notificationUrl;
    }

    public String getNotificationUrl() {
        return notificationUrl;
    }
}
