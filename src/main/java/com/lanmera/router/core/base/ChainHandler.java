/*
 * Composes UriHandlers into an ordered chain that is itself a UriHandler, so chains can nest.
 * route starts a request at the top. next dispatches to the handler at each index and moves on
 * when that handler calls proceed. A reject goes straight up to the outer callback. Running off
 * the end calls proceed, which route's own callback turns into a 404.
 */
package com.lanmera.router.core.base;

import com.lanmera.cache.url.PriorityList;

/** Tries its handlers, highest priority first, until one handles the request. */
public class ChainHandler extends UriHandler {

    private final PriorityList<UriHandler> handlers = new PriorityList<>();

    public ChainHandler addHandler(UriHandler handler, int priority) {
        handlers.insert(handler, priority);
        return this;
    }

    /** Routes [request] through the chain; a route that ends with a code is reported through RouterLog. */
    public void route(final RouteRequest request) {
        dispatch(request, new RouteCallback() {
            @Override
            public void proceed() {
                // Every handler passed the request on, so nothing took it, and it is reported as
                // 404.
                reject(404);
            }

            @Override
            public void reject(int code) {
                RouterLog.warn("route failed (%d): %s", code, request.getTarget());
            }
        });
    }

    @Override
    protected boolean matches(RouteRequest request) {
        return true;
    }

    @Override
    protected void handle(RouteRequest request, RouteCallback callback) {
        // The chain's own interceptors have already run in dispatch before the walk starts at
        // index 0.
        next(0, request, callback);
    }

    private void next(final int index, final RouteRequest request, final RouteCallback callback) {
        // Also reached at once when the chain is empty, so an empty chain simply proceeds.
        if (index >= handlers.size()) {
            callback.proceed();
            return;
        }
        // Each step wraps the outer callback. A handler that neither proceeds nor rejects stops
        // the walk at that index.
        handlers.get(index).dispatch(request, new RouteCallback() {
            @Override
            public void proceed() {
                next(index + 1, request, callback);
            }

            @Override
            public void reject(int code) {
                callback.reject(code);
            }
        });
    }
}
