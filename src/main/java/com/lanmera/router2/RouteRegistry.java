/*
 * Builds a table from route urls to activity class names in the static routes map, then hands it
 * with the scheme and host to Router.init. register creates the map on first use, so entries
 * registered before init are kept alongside the fixed ones init adds.
 */
package com.lanmera.router2;

import android.content.Context;

import com.lanmera.router.Router;

import java.util.HashMap;
import java.util.Map;

/** Registers the app's routes and initializes the router with them. */
public class RouteRegistry {
    public static Map<String, String> routes;

    public static void init(Context context, String scheme, String host) {
        // With an empty scheme the key is the path text itself, here a complete url.
        register(
                "",
                "",
                "xgame://mi.com/hometab",
                "com.mi.crazygame.home.HomeWithTabsActivity"
                );

        register(
                "",
                "",
                "xgame://mi.com/home",
                "com.mi.crazygame.home.HomeActivity"
        );

        Router.init(context, scheme, host, routes);
    }

    /**
     * Maps "scheme://host" + [path] to [className]. The "scheme://host"
     * prefix is left out when [scheme] is empty or "null".
     */
    public static void register(String scheme, String host, String path, String className) {
        if (routes == null) routes = new HashMap<>();
        String hostPath = (null != scheme && scheme.length() > 0 && !"null".equals(scheme.toLowerCase()))? scheme + "://" + host : "";
        routes.put((hostPath + path), className);
    }
}
