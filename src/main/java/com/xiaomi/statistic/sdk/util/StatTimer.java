/*
 * Measures one interval on the elapsed-since-boot clock. The fields are static and shared, so
 * start(), stop() and elapsed() must run in that order.
 */
package com.xiaomi.statistic.sdk.util;

import android.os.SystemClock;

/**
 * Times one send on the stat work thread.
 */
public class StatTimer {

    private static long startTime;
    private static long stopTime;

    public static void start() {
        startTime = SystemClock.elapsedRealtime();
    }

    public static void stop() {
        stopTime = SystemClock.elapsedRealtime();
    }

    /** Milliseconds between the last start() and stop(). */
    public static long elapsed() {
        return stopTime - startTime;
    }
}
