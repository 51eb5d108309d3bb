/*
 * Wraps a numeric status code and message from an upload; only code 200 counts as success, so
 * HttpStatUploader's -2000 results fail.
 */
package com.xiaomi.statistic.sdk;

/**
 * 统计结果消息
 */
public class StatResult {

    private int code;
    private String message;

    public StatResult(int code, String message){
        this.code = code;
        this.message = message;
    }

    public String getMessage() {
        return message;
    }

    public int getCode() {
        return code;
    }

    public boolean isSuccess(){
        return code == 200;
    }
}
