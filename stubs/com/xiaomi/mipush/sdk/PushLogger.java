package com.xiaomi.mipush.sdk;

/**
 * Stand-in for the push client's logger interface (no registry serves the push client).
 * The app hands one to PushLog.setLogger; the client writes its log lines through it.
 */
public interface PushLogger {

    void log(String message);

    void log(String message, Throwable throwable);
}
