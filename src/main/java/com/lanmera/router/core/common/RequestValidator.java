/*
 * Gathers the checks a request must pass before routing.
 */
package com.lanmera.router.core.common;

import com.lanmera.router.core.base.RouteRequest;

public class RequestValidator {

    /** A request is valid with a target whose url is valid, and a context unless [allowNullContext]. */
    public static boolean validate(RouteRequest request, boolean allowNullContext) {
        if (request == null || request.getTarget() == null || !request.getTarget().isValid()) {
            return false;
        }
        // With a valid target and a null context, validate(r, true) passes and validate(r, false)
        // fails.
        return allowNullContext || request.getContext() != null;
    }
}
