/*
 * Static entry point for routing: init stores the context, scheme, host and a DefaultRouterChain
 * built from the route map. open wraps a URL in a RouteTarget and RouteRequest and hands it to
 * that chain. init must run first, because dispatcher and baseUrl stay null until then.
 */
package com.lanmera.router;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;

import com.lanmera.router.core.base.ChainHandler;
import com.lanmera.router.core.base.RouteRequest;
import com.lanmera.router.core.base.RouteTarget;
import com.lanmera.router.handler.DefaultRouterChain;

import java.util.Map;

public class Router {

    private static Context appContext;

    private static ChainHandler dispatcher;

    private static String scheme;
    private static String host;
    private static String baseUrl;

    public static void init(Context context, String scheme, String host,Map<String, String> routerMap) {
        appContext = context;
        Router.scheme = scheme;
        Router.host = host;
        Router.baseUrl = Router.scheme + "://" + Router.host;
        Router.dispatcher = new DefaultRouterChain(routerMap);
    }

    public static void open(String url) {
        // Uses the context stored by init.
        open(appContext, url);
    }

    public static void open(Context context, String url) {
        dispatch(context, url, null, null);
    }

    private static void dispatch(Context context,String targetUrl,Uri targetUri,RouteTarget target){
        if (target == null) {
            // An empty URL falls back to targetUri; open always passes a null Uri and target, so
            // only the URL path is used from here.
            if (TextUtils.isEmpty(targetUrl)) {
                target = new RouteTarget(targetUri);
            } else {
                target = new RouteTarget(targetUrl);
            }
        }
        RouteRequest request = new RouteRequest(context, target);
        dispatcher.route(request);
    }

    public static String buildUrl(String uri){
        return baseUrl + uri;
    }

    public static String getBaseUrl(){
        return baseUrl;
    }
}
