/*
 * Immutable pair of the Context used to start Activities and the RouteTarget being routed; either
 * may be null, which RequestValidator checks.
 */
package com.lanmera.router.core.base;

import android.content.Context;

public class RouteRequest {

    private final Context context;
    private final RouteTarget target;

    public RouteRequest(Context context, RouteTarget target) {
        this.context = context;
        this.target = target;
    }

    public Context getContext() {
        return context;
    }

    public RouteTarget getTarget() {
        return target;
    }
}
