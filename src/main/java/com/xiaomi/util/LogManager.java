/*
 * Shares one Logger that sends info and error lines to android Log under the fixed tag "phoneNum",
 * with the caller's tag prefixed; debug is discarded.
 */
package com.xiaomi.util;

import android.util.Log;

public class LogManager{
    private static String tag = "phoneNum";
    private volatile static Logger logger = new Logger(){
        @Override
        public void info(String tag,String msg){
            String log = tag + " " + msg;
            // Qualified with LogManager because the parameter named tag shadows the static field.
            Log.i(LogManager.tag,log);
        }

        @Override
        public void error(String tag,String msg){
            String log = tag + " " + msg;
            Log.e(LogManager.tag,log);
        }

        @Override
        public void errorWithThrowable(String tag,String msg,Throwable ex){
            String log = tag + " " + msg;
            Log.e(LogManager.tag,log,ex);
        }

        @Override
        public void debug(String tag,String msg){
        }
    };

    public static Logger getLogger(){
        return logger;
    }
}
