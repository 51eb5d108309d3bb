/*
 * Gates Android logging behind the debugEnabled flag and, when traceEnabled is also set, prefixes
 * each message with the thread name and the calling class, method and line.
 */
package com.xiaomi.statistic.sdk.util;

import android.util.Log;

public class LogUtil {
    private static int logLevel = 1;
    private static boolean traceEnabled= false;
    private static  boolean debugEnabled = false;

    public static void debug(String tag, String msg) {
        if (debugEnabled) {
            Log.d(tag, formatMessage(msg));
        }
    }

    public static void error(String tag, String msg) {
        if (debugEnabled) {
            Log.e(tag, formatMessage(msg));
        }
    }
    public static void info(String tag, String msg) {
        if (debugEnabled) {
            Log.i(tag, formatMessage(msg));
        }
    }

    private static String formatMessage(String msg) {
        // A null message becomes empty text before it reaches Log.
        if (msg == null) {
            msg = "";
        }
        if (!traceEnabled) {
            return msg;
        }
        // Index 0 of the trace is formatMessage and 1 is debug, error or info, so 2 is the code
        // that called the logger; calling formatMessage through any other path would shift this.
        int caller = 2;
        StackTraceElement[] stackTraceElements =  new Throwable().fillInStackTrace().getStackTrace();
        StackTraceElement stackTraceElement = stackTraceElements[caller];
        String threadInfo = "Thread:" + Thread.currentThread().getName() + ",";
        String className = stackTraceElement.getClassName();
        String methodName = stackTraceElement.getMethodName();
        String lineNumber = String.valueOf(stackTraceElement.getLineNumber());
        String trace = className + ":" + methodName + ":" + lineNumber;
        String sb = "{" + threadInfo + trace +"}" +
                " - " + msg;
        return sb;
    }
}
