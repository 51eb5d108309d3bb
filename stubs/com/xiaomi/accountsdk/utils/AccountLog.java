// Stand-in for the sign-in SDK's AccountLog (com.xiaomi.accountsdk.utils), which no registry serves:
// writes to Android's log.
package com.xiaomi.accountsdk.utils;

import android.util.Log;

public final class AccountLog {
    private AccountLog() {
    }

    public static void warn(String tag, String message, Throwable tr) {
        Log.w(tag, message, tr);
    }

    public static void error(String tag, String message, Throwable tr) {
        Log.e(tag, message, tr);
    }
}
