/*
 * Exposes the router's shared interceptor instances under one name.
 */
package com.lanmera.router.core.common;

import com.lanmera.router.core.base.Interceptor;
import com.lanmera.router.handler.ValidationInterceptor;

public class Interceptors {

    /** Rejects a request that fails RequestValidator with 403. */
    public static final Interceptor VALIDATION = ValidationInterceptor.instance;
}
