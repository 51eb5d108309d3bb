/*
 * Global flag; while true, StatSender.addEvent logs how long its immediate upload took.
 */
package com.xiaomi.statistic.sdk;

public class StatDebug {

    public static boolean enabled = true;
}
