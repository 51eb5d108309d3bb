package com.xiaomi.mipush.sdk;

import android.content.Context;

/**
 * Stand-in for the push client's log settings (no registry serves the push client): keeps the
 * app's logger and writes the client's log lines through it.
 */
public class PushLog {

    private static PushLogger logger;

    /** Keeps the logger the app hands over. */
    public static void setLogger(Context context, PushLogger newLogger) {
        logger = newLogger;
    }

    static void log(String message) {
        PushLogger current = logger;
        if (current != null) {
            current.log(message);
        }
    }
}
