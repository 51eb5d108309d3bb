/*
 * Holds router-wide constants.
 */
package com.lanmera.router.core.common;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

public class RouterConfig {

    /** The router's own extras keys, which BundleExtrasInterceptor leaves out of its Bundle. */
    public static final Set<String> RESERVED_KEYS = Collections.unmodifiableSet(new HashSet<>(Arrays.asList(
            "com.lanmera.xrouter.activity.intent_extra",
            "com.lanmera.xrouter.activity.web_url")));
}
