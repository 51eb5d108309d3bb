/*
 * Gates Android logging behind a static debug switch and, when tracing is on, adds a prefix naming
 * the calling thread, class, method and source position. Logger forwards to these methods, and
 * nothing is written until setDebugEnabled(true) is called.
 */
package com.xiaomi.d.log;

import android.util.Log;

public class LogPrinter {
    private static long maxLength = 1 * 1024 * 1024;

    private static int level = 1;
//    支持写入文件
    private static boolean fileEnabled = false;
//    支持追踪
    private static boolean traceEnabled = false;
//    支持打印调试信息
    private static boolean debugEnabled = false;


    public static void setDebugEnabled(boolean debugEnabled){
        LogPrinter.debugEnabled = debugEnabled;
    }

    public static void d(String tag, String msg, Throwable tr) {
        if (debugEnabled) {
            Log.d(tag, formatMessage(msg), tr);
        }

    }


    public static void d(String tag, String msg) {
        if (debugEnabled) {
            Log.d(tag, formatMessage(msg));
        }
    }


    public static void e(String tag, String msg) {
        if (debugEnabled) {
            Log.e(tag, formatMessage(msg));
        }
    }

    /**
     * A null message becomes empty text. Stack index 3 skips formatMessage, the LogPrinter method
     * and the Logger method, so a call through Logger.d tags the code that called Logger, e.g.
     * {Thread:main,com.app.Foo.bar(Foo.java:42)} - msg.
     */
    private static String formatMessage(String message) {
        if (message == null) {
            message = "";
        }
        if (!traceEnabled) {
            return message;
        }
        StackTraceElement traceElement = ((new Throwable()).fillInStackTrace()
                .getStackTrace())[3];
        String part1 = "Thread";
        part1 += ":" + Thread.currentThread().getName() + ",";
        String part2 = traceElement.getClassName() + "."
                + traceElement.getMethodName();
        String part3 = "(" + traceElement.getFileName() + ":"
                + traceElement.getLineNumber() + ")";
        String standardLogFormat = "{" + part1 + part2 + part3 + "}";
        return standardLogFormat + " - " + message;
    }


}
