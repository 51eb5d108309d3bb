/*
 * PathRouter for web hosts whose fallback opens the Activity named at construction; before falling
 * back it stores the normalized URL as an extra so that Activity receives the full address.
 */
package com.lanmera.router.handler;

import com.lanmera.router.activity.ComponentActivityHandler;
import com.lanmera.router.core.base.RouteCallback;
import com.lanmera.router.core.base.RouteRequest;
import com.lanmera.router.core.base.RouteTarget;

public class WebUrlHandler extends PathRouter {

    public WebUrlHandler(String className){
        // With this fallback set, every request that reaches this router matches it.
        fallback = new ComponentActivityHandler(className);
    }

    @Override
    protected void dispatchToFallback(RouteRequest request, RouteCallback callback) {
        RouteTarget target = request.getTarget();
        target.putExtra("com.lanmera.xrouter.activity.web_url", target.getNormalizedUrl());
        super.dispatchToFallback(request, callback);
    }

}
