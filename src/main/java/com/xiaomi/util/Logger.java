/*
 * Logging contract: tag and message at four levels, one with a throwable.
 */
package com.xiaomi.util;

public interface Logger{
    void info(String tag,String msg);

    void errorWithThrowable(String tag,String msg,Throwable ex);

    void error(String tag,String msg);

    void debug(String tag,String msg);
}
