/*
 * Process-wide static store for the active WebConfig and for the key-value pairs pages send
 * through setAppParam, plus the mapping from header style names to numeric ids.
 */
package com.lanmera.webview;

import android.text.TextUtils;
import android.util.ArrayMap;

import com.lanmera.util.StringUtils;

public final class WebViewUtils {


    static WebConfig config;
    static ArrayMap<String, String> extras;

    public static void setJsObjectName(WebConfig config, String jsObjectName){
        // Throws before anything is stored, so an invalid name leaves the previous config in
        // place.
        if(StringUtils.isEmpty(jsObjectName)){
            throw new IllegalArgumentException("注入h5页面的js对象的名字不能为null");
        }
        WebViewUtils.config = config;
        WebViewUtils.config.jsObjectName = jsObjectName;
    }

    static void putExtra(String key, String value){
        if(extras == null){
            // Created lazily with room for five entries and grown as needed; the map is created
            // even when the key check below then throws.
            extras = new ArrayMap<>( 5);
        }
        if(TextUtils.isEmpty(key)){
            throw new IllegalArgumentException("key is null");
        }
        // A null value is stored as given; a repeated key overwrites.
        extras.put(key, value);
    }

    /** What pages stored through setAppParam; null before the first one. */
    public static ArrayMap<String, String> getExtras() {
        return extras;
    }

    public static int parseHeaderStyle(String styleName){
        if ("header_style_def".equals(styleName)) {
            return 0;
        } else if ("header_style_stub".equals(styleName)) {
            return 1;
        } else if ("header_style_status".equals(styleName)) {
            return 2;
        } else if ("header_style_hide".equals(styleName)) {
            return 3;
        } else if ("header_style_both".equals(styleName)) {
            return 4;
        }
        // Unknown or null names give 0, the same id as header_style_def; for example
        // header_style_both gives 4.
        return 0;
    }
}
