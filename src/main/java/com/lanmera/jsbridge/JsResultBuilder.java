package com.lanmera.jsbridge;

class JsResultBuilder {
    // A successful result is embedded as raw JSON, any other result as a quoted string.
    static String buildResultJson(int errorCode, int loginType, String result) {
        return "{\"code\":\"" + errorCode + "\",\"loginType\":\"" + loginType +
                "\",\"data\":" + (errorCode == 0 ? "" : "\"") + result + (errorCode == 0 ? "" : "\"") + "}";
    }
}
