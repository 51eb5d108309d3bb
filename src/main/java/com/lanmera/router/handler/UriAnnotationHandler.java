/*
 * Groups routes by scheme and host, giving each group its own PathRouter. The constructor splits
 * each key of the route map with UrlUtils and registers its path under that group, mapping to the
 * value's class name with a shared BundleExtrasInterceptor. At dispatch, findRoute picks the group
 * by the target's normalized URL, trying wildcard groups when no exact one exists. A matched group
 * handles the request; otherwise the chain proceeds.
 */
package com.lanmera.router.handler;

import android.util.Log;

import com.lanmera.router.core.base.Interceptor;
import com.lanmera.router.core.base.RouteCallback;
import com.lanmera.router.core.base.RouteRequest;
import com.lanmera.router.core.base.RouteTarget;
import com.lanmera.router.core.base.UriHandler;
import com.lanmera.cache.url.UrlUtils;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

public class UriAnnotationHandler extends UriHandler {

    /**
     * When true, newly created PathRouters fall back to NotFoundHandler, so an unmatched path is
     * rejected with 404 rather than passed on.
     */
    private static boolean useNotFoundHandler = true;

    /**
     * Keyed by the scheme-and-host part of each route key; the first registration for a key
     * decides its router type.
     */
    private final Map<String, PathRouter> routes = new HashMap<>();

    public UriAnnotationHandler(Map<String, String> routerMap) {
        Set<Map.Entry<String, String>> entries = routerMap.entrySet();
        // One instance serves every route built here.
        Interceptor bundleInterceptor = new BundleExtrasInterceptor();
        for (Map.Entry<String, String> entry : entries) {
            String key = entry.getKey();
            String value = entry.getValue();
            Log.d("TEST_XM","key: " + key + ", value: " + value);
            register(UrlUtils.schemeHostOf(key), UrlUtils.pathOf(key), value, false, bundleInterceptor);
        }
    }

    public void register(String schemeHost, String path,Object className, boolean handleHere,Interceptor...interceptors) {
        PathRouter pathRouter = routes.get(schemeHost);
        if (pathRouter == null) {
            // Both "http" and "https" scheme-hosts match this prefix; with a String class name
            // they get a WebUrlHandler that opens that Activity for unmatched paths.
            if(schemeHost.startsWith("http") && className instanceof String){
                pathRouter = new WebUrlHandler((String) className);
            }else{
                pathRouter = createHandler();
            }
            routes.put(schemeHost, pathRouter);
        }
        pathRouter.register(path,className,handleHere,interceptors);
    }

    /**
     * Overridable hook for non-web groups; it sets the fallback before any register call so
     * interceptors reach it.
     */
    protected PathRouter createHandler(){
        PathRouter pathRouter = new PathRouter();
        if(useNotFoundHandler){
            pathRouter.setFallback(NotFoundHandler.instance);
        }
        return pathRouter;
    }

    // Falls back to the wildcard route registered for the scheme.
    private PathRouter findRoute(RouteTarget target) {
        PathRouter pathRouter = routes.get(UrlUtils.schemeHostOf(target.getNormalizedUrl()));
        if (pathRouter == null) {
            String scheme = UrlUtils.schemeOf(target.getNormalizedUrl());
            if (UrlUtils.isAvailable(target)) {
                if ("https".equals(scheme)) {
                    pathRouter = routes.get("https://*");
                }
                if (pathRouter == null) {
                    pathRouter = routes.get("http://*");
                }
            } else {
                pathRouter = routes.get(scheme + "://*");
            }
        }
        return pathRouter;
    }

    @Override
    protected boolean matches(RouteRequest request) {
        return findRoute(request.getTarget()) != null;
    }

    @Override
    protected void handle(RouteRequest request, RouteCallback callback) {
        PathRouter pathRouter = findRoute(request.getTarget());
        if (pathRouter != null) {
            pathRouter.dispatch(request, callback);
        } else {
            // No group for this URL, so the next handler in the chain gets the request.
            callback.proceed();
        }
    }

    @Override
    public String toString() {
        return "UriAnnotationHandler";
    }

}
