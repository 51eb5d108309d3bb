/*
 * Base of every routing step. dispatch first asks matches, and a miss calls proceed at once. A hit
 * runs the interceptors one by one, each handing on through a wrapping callback. Only after the
 * last one proceeds is handle called, with the original callback. A reject from any interceptor
 * goes straight to that callback and skips handle.
 */
package com.lanmera.router.core.base;

import java.util.ArrayList;
import java.util.List;

/** Handles the requests it matches, after its interceptors have let them through; others go on. */
public abstract class UriHandler {

    /**
     * Run in the order added; it never holds null because addInterceptors filters nulls out.
     */
    private final List<Interceptor> interceptors = new ArrayList<>();

    protected abstract boolean matches(RouteRequest request);

    protected abstract void handle(RouteRequest request, RouteCallback callback);

    public UriHandler addInterceptors(Interceptor... interceptors) {
        // A null array and null elements are skipped, so HandlerFactory can pass its varargs
        // through unchecked.
        if (interceptors != null) {
            for (Interceptor interceptor : interceptors) {
                if (interceptor != null) {
                    this.interceptors.add(interceptor);
                }
            }
        }
        return this;
    }

    public void dispatch(RouteRequest request, RouteCallback callback) {
        if (matches(request)) {
            intercept(0, request, callback);
        } else {
            callback.proceed();
        }
    }

    private void intercept(final int index, final RouteRequest request, final RouteCallback callback) {
        // Reached at once when there are no interceptors, so handle runs directly.
        if (index >= interceptors.size()) {
            handle(request, callback);
            return;
        }
        interceptors.get(index).intercept(request, new RouteCallback() {
            @Override
            public void proceed() {
                intercept(index + 1, request, callback);
            }

            @Override
            public void reject(int code) {
                callback.reject(code);
            }
        });
    }
}
