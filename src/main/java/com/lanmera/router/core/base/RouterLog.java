/*
 * Sends routing warnings and errors to logcat under one tag; warn formats its message with
 * String.format.
 */
package com.lanmera.router.core.base;

import android.util.Log;

public class RouterLog {

    private static final String TAG = "Router";

    public static void warn(String format, Object... args) {
        Log.w(TAG, String.format(format, args));
    }

    public static void error(Throwable t) {
        // valueOf turns a null exception message into "null", so Log.e always gets a string.
        Log.e(TAG, String.valueOf(t.getMessage()), t);
    }
}
