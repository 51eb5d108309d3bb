/*
 * The continuation that UriHandler and ChainHandler pass down a route, one wrapper per step.
 */
package com.lanmera.router.core.base;

/** Told by a handler or interceptor how a route goes on: to the next one, or ended with a code. */
public interface RouteCallback {

    void proceed();

    void reject(int code);
}
