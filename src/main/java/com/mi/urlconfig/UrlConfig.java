/*
 * Keeps one UrlConfig holding a game URL and a home URL read through SpUtil under gameurl and
 * homeurl; init must run before getHomeUrl, which reads the instance directly.
 */
package com.mi.urlconfig;

import android.content.Context;
import android.text.TextUtils;

import com.xiaomi.d.network.SpUtil;

public class UrlConfig {
    private static String defaultHomeUrl;
    private static UrlConfig instance;
    private String gameUrl;
    private String homeUrl;

    public static void init(Context context, String url) {
        defaultHomeUrl = url;
        // Later calls only replace the default; stored values load once.
        if(instance != null) return;
        instance = new UrlConfig();
        instance.gameUrl = SpUtil.getString(context, "gameurl", "");
        instance.homeUrl = SpUtil.getString(context, "homeurl", defaultHomeUrl);
    }

    private UrlConfig() {
    }

    public static String getHomeUrl(Context context) {
        // A home URL containing =%s gets the game URL substituted: home?g=%s with game URL x gives
        // home?g=x.
        if(TextUtils.isEmpty(instance.homeUrl) || !instance.homeUrl.contains("=%s")) {
            return instance.homeUrl;
        } else {
            return String.format(instance.homeUrl, instance.gameUrl);
        }
    }

}
