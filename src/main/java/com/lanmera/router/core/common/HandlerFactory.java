/*
 * Maps a route target object to the UriHandler that opens it as an Activity and attaches the given
 * interceptors to it in order.
 */
package com.lanmera.router.core.common;

import android.app.Activity;

import com.lanmera.router.activity.ClassActivityHandler;
import com.lanmera.router.activity.ComponentActivityHandler;
import com.lanmera.router.core.base.Interceptor;
import com.lanmera.router.core.base.UriHandler;

public class HandlerFactory {

    /**
     * A class name gives a ComponentActivityHandler, an Activity class a ClassActivityHandler, each with
     * [interceptors]; any other target gives null. No caller sets [handleHere]; it changes nothing here.
     */
    @SuppressWarnings("unchecked")
    public static UriHandler createHandler(Object target, boolean handleHere, Interceptor... interceptors) {
        UriHandler handler = null;
        if (target instanceof String) {
            handler = new ComponentActivityHandler((String) target);
        } else if (target instanceof Class && Activity.class.isAssignableFrom((Class<?>) target)) {
            handler = new ClassActivityHandler((Class<? extends Activity>) target);
        }
        if (handler != null) {
            // A null interceptors array is tolerated, because addInterceptors skips it.
            handler.addInterceptors(interceptors);
        }
        return handler;
    }
}
