// Stand-in for the sign-in SDK's SnsWebViewUtils (com.xiaomi.passport.snscorelib.internal.util), which
// no registry serves: request parameters go to the sign-in site as cookies for the WebView's pages.
package com.xiaomi.passport.snscorelib.internal.util;

import android.webkit.CookieManager;
import android.webkit.WebView;

import java.util.Map;

public final class SnsWebViewUtils {
    private SnsWebViewUtils() {
    }

    public static void setRequestParams(WebView webView, Map<String, String> params) {
        CookieManager cookies = CookieManager.getInstance();
        cookies.setAcceptCookie(true);
        for (Map.Entry<String, String> e : params.entrySet()) {
            cookies.setCookie("https://account.example", e.getKey() + "=" + e.getValue());
        }
    }
}
