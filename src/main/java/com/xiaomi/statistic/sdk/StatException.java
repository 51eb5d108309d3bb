/*
 * Unchecked exception StatSender throws when the configured uploaders break its setup rules.
 */
package com.xiaomi.statistic.sdk;

/**
 * 统计过程中的异常对象
 */
public class StatException extends RuntimeException {

    public StatException(String message) {
        super(message);
    }
}
