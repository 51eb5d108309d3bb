/*
 * Routes requests for one scheme and host by URL path: register fills routeTable with handlers
 * from HandlerFactory, and findHandler looks a request's path up there. A matched handler's
 * proceed, or no match at all, passes the request to the fallback, and with no fallback the
 * enclosing chain is told to proceed. Rejections from the handler go straight back to the caller.
 */
package com.lanmera.router.handler;

import android.net.Uri;
import android.text.TextUtils;

import com.lanmera.router.core.base.Interceptor;
import com.lanmera.router.core.base.RouteCallback;
import com.lanmera.router.core.base.RouteRequest;
import com.lanmera.router.core.base.RouteTarget;
import com.lanmera.router.core.base.RouterLog;
import com.lanmera.router.core.base.UriHandler;
import com.lanmera.router.core.common.HandlerFactory;
import com.lanmera.cache.url.UrlMap;
import com.lanmera.cache.url.UrlUtils;

public class PathRouter extends UriHandler {

    /**
     * When empty, paths are looked up as they are; otherwise this prefix is stripped first.
     */
    private String basePath;

    private final UrlMap<UriHandler> routeTable = new UrlMap<>();

    /**
     * A subclass may set this directly, as WebUrlHandler does.
     */
    protected UriHandler fallback = null;

    public PathRouter setFallback(UriHandler fallback) {
        this.fallback = fallback;
        return this;
    }

    public void register(String path,Object className, boolean handleHere, Interceptor... interceptors){
        if (!TextUtils.isEmpty(path)) {
            // A path "home" is stored as "/home", so lookups must match that form.
            path = UrlUtils.ensureLeadingSlash(path);
            UriHandler handler = HandlerFactory.createHandler(className, handleHere, interceptors);

            UriHandler previous = routeTable.putByUrl(path, handler);
            // The fallback must be set before register for this to apply; as
            // NotFoundHandler.instance is shared, interceptors added to it build up across all
            // routers.
            if (fallback != null) {
                fallback.addInterceptors(interceptors);
            }
            // The later handler replaces the earlier one for that path, and only a warning is
            // logged.
            if (previous != null) {
                RouterLog.warn("[%s] 重复注册path='%s'的UriHandler: %s, %s", this, path, previous, handler);
            }
        }
    }

    private UriHandler findHandler(RouteTarget target) {
        if (target == null) {
            return null;
        }
        String path = Uri.parse(target.getUrl()).getPath();
        if (TextUtils.isEmpty(path)) {
            return null;
        }

        if (TextUtils.isEmpty(basePath)) {
            return routeTable.getByUrl(path);
        } else if (path.startsWith(basePath)) {
            return routeTable.getByUrl(path.substring(basePath.length()));
        }
        return routeTable.getByUrl("/*");
    }
    @Override
    protected boolean matches(RouteRequest request) {
        // Any fallback makes this router accept every request, even paths with no handler.
        return fallback != null || findHandler(request.getTarget()) != null;
    }
    @Override
    protected void handle(final RouteRequest request, final RouteCallback callback) {
        UriHandler handler = findHandler(request.getTarget());
        if (handler != null) {
            // The handler's proceed moves on to the fallback instead of leaving this router.
            handler.dispatch(request, new RouteCallback() {
                @Override
                public void proceed() {
                    dispatchToFallback(request, callback);
                }
                @Override
                public void reject(int reason) {
                    callback.reject(reason);
                }
            });
        } else {
            dispatchToFallback(request, callback);
        }
    }

    protected void dispatchToFallback(RouteRequest request, RouteCallback callback) {
        // Read once so the null check and the dispatch use the same handler.
        UriHandler currentFallback = this.fallback;
        if (currentFallback != null) {
            currentFallback.dispatch(request, callback);
        } else {
            callback.proceed();
        }
    }

}
