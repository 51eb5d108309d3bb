/*
 * Static facade that passes each call unchanged to LogPrinter, whose trace prefix counts on this
 * extra stack frame.
 */
package com.xiaomi.d.log;

public class Logger {

    public static void d(String tag, String msg, Throwable tr) {
        LogPrinter.d(tag, msg, tr);
    }


    public static void d(String tag, String msg) {
        LogPrinter.d(tag, msg);
    }

    public static void e(String tag, String msg) {
        LogPrinter.e(tag, msg);
    }

    public static void setDebugEnabled(boolean debugEnabled){
        LogPrinter.setDebugEnabled(debugEnabled);
    }


}
