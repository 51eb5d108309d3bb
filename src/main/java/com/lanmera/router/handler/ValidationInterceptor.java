/*
 * Singleton interceptor that lets a request continue only when RequestValidator.validate(request,
 * false) accepts it, and otherwise rejects it with code 403.
 */
package com.lanmera.router.handler;

import com.lanmera.router.core.base.Interceptor;
import com.lanmera.router.core.base.RouteCallback;
import com.lanmera.router.core.base.RouteRequest;
import com.lanmera.router.core.common.RequestValidator;

public class ValidationInterceptor implements Interceptor {

    public static final ValidationInterceptor instance = new ValidationInterceptor();

    /**
     * Private so that the shared instance is the only one.
     */
    private ValidationInterceptor() {
    }

    @Override
    public void intercept(RouteRequest request, RouteCallback callback) {
        if (RequestValidator.validate(request, false)) {
            callback.proceed();
        } else {
            callback.reject(403);
        }
    }

}
