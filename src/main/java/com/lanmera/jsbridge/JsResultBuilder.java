/*
 * Builds the JSON text passed to page callbacks, with code and loginType written as quoted
 * strings, for example "code":"0".
 */
package com.lanmera.jsbridge;

import org.json.JSONObject;

class JsResultBuilder {
    // A successful result is embedded as raw JSON, any other result as a quoted, escaped string.
    static String buildResultJson(int errorCode, int loginType, String result) {
        return "{\"code\":\"" + errorCode + "\",\"loginType\":\"" + loginType +
                "\",\"data\":" + (errorCode == 0 ? result : JSONObject.quote(String.valueOf(result))) + "}";
    }
}
