package com.xiaomi.mipush.sdk;

import android.content.Context;

import com.xiaomi.b.a.a.a_2;

/**
 * Stand-in for the push client's log settings (no registry serves the push client): keeps the
 * app's logger and writes the client's log lines through it.
 */
public class e {

    private static a_2 logger;

    /** Keeps the logger the app hands over. */
    public static void a(Context context, a_2 newLogger) {
        logger = newLogger;
    }

    static void log(String message) {
        a_2 current = logger;
        if (current != null) {
            current.a(message);
        }
    }
}
