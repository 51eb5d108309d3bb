package com.xiaomi.d.log;

/**
 * Thin facade over LogPrinter. Every call is dropped unless setDebugEnabled(true) has been called.
 */
public class Logger {

    public static void d(String message, String th, Throwable tr) {
        LogPrinter.d(message, th, tr);
    }


    public static void d(String message, String th) {
        LogPrinter.d(message, th);
    }

    public static void e(String message, String th) {
        LogPrinter.e(message, th);
    }

    public static void setDebugEnabled(boolean debugEnabled){
        LogPrinter.setDebugEnabled(debugEnabled);
    }


}
