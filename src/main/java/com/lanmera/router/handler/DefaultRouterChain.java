/*
 * Assembles the default chain: annotation routes at priority 200, a fallback handler at -100, and
 * the validation interceptors for every request.
 */
package com.lanmera.router.handler;

import com.lanmera.router.core.base.ChainHandler;
import com.lanmera.router.core.common.Interceptors;

import java.util.Map;

public class DefaultRouterChain extends ChainHandler {

    private final UriAnnotationHandler annotationHandler;

    public DefaultRouterChain(Map<String, String> map) {
        annotationHandler = createAnnotationHandler(map);

        addHandler(annotationHandler, 200);
        addHandler(new DefaultFallbackHandler(), -100);

        addInterceptors(Interceptors.VALIDATION);
    }

    /**
     * Overridable so a subclass can supply its own handler; it runs from the constructor, before
     * that subclass's field initializers.
     */
    protected UriAnnotationHandler createAnnotationHandler(Map<String, String> map) {
        return new UriAnnotationHandler(map);
    }


}
