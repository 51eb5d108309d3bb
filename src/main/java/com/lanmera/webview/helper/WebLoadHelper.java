/*
 * Copies the WebViewUtils extras into the CookieManager for a URL before a page is loaded.
 */
package com.lanmera.webview.helper;

import android.app.Activity;
import android.util.ArrayMap;
import android.webkit.CookieManager;

import com.lanmera.webview.WebViewUtils;

public class WebLoadHelper {

    /** Hands the values pages stored through setAppParam to the page about to load, as cookies of its url. */
    public static void beforeLoad(Activity activity, String url) {
        ArrayMap<String, String> extras = WebViewUtils.getExtras();
        // With nothing stored, cookie settings are left untouched.
        if (extras == null || extras.isEmpty()) {
            return;
        }
        CookieManager cookieManager = CookieManager.getInstance();
        cookieManager.setAcceptCookie(true);
        for (int i = 0; i < extras.size(); i++) {
            // ArrayMap is walked by index, and each key and value pair becomes one "key=value"
            // cookie on url.
            cookieManager.setCookie(url, extras.keyAt(i) + "=" + extras.valueAt(i));
        }
        // flush persists the cookies set above.
        cookieManager.flush();
    }
}
