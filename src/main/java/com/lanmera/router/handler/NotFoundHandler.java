/*
 * Terminal handler that matches every request and rejects it with code 404; the shared instance
 * serves as the fallback for PathRouters.
 */
package com.lanmera.router.handler;

import com.lanmera.router.core.base.RouteCallback;
import com.lanmera.router.core.base.RouteRequest;
import com.lanmera.router.core.base.UriHandler;

public class NotFoundHandler extends UriHandler {

    public static final NotFoundHandler instance = new NotFoundHandler();

    @Override
    protected void handle(RouteRequest request, RouteCallback callback) {
        callback.reject(404);
    }

    @Override
    public boolean matches(RouteRequest request) {
        return true;
    }

    @Override
    public String toString() {
        return "NotFoundHandler";
    }
}
