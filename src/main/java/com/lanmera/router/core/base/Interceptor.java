/*
 * Defines a step that UriHandler runs, in the order added, before handle; calling neither callback
 * method leaves the route stalled.
 */
package com.lanmera.router.core.base;

/** Runs before a handler handles a request; calls proceed() to let it go on or reject(code) to end it. */
public interface Interceptor {

    void intercept(RouteRequest request, RouteCallback callback);
}
