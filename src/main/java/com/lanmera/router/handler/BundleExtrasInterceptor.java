/*
 * Interceptor that copies a route target's extras into one Bundle and stores it back on the target
 * before letting the chain continue.
 */
package com.lanmera.router.handler;

import android.os.Bundle;
import android.os.Parcelable;

import com.lanmera.router.core.base.Interceptor;
import com.lanmera.router.core.base.RouteCallback;
import com.lanmera.router.core.base.RouteRequest;
import com.lanmera.router.core.base.RouteTarget;
import com.lanmera.router.core.common.RouterConfig;

import java.io.Serializable;
import java.util.Map;

public class BundleExtrasInterceptor implements Interceptor {

    // Packs the target's non-reserved extras into a single Bundle extra.
    @Override
    public void intercept(RouteRequest request, RouteCallback callback) {
        // Neither proceed nor reject is called on this path.
        if(request == null || request.getTarget() == null){
            return;
        }
        RouteTarget target = request.getTarget();
        Map<String, Object> extras = target.getExtras();
        // Nothing to pack, so the request continues unchanged.
        if (extras == null || extras.size() == 0) {
            callback.proceed();
            return;
        }
        Bundle bundle = new Bundle();
        for (Map.Entry<String, Object> entry : extras.entrySet()) {
            String key = entry.getKey();
            Object value = entry.getValue();
            // Reserved keys stay only in the extras map and are not copied.
            if (RouterConfig.RESERVED_KEYS.contains(key)) continue;
            // Order matters: String precedes Serializable because String is Serializable, and an
            // object that is both Serializable and Parcelable is stored as Serializable. Values of
            // other types, including null, are left out of the bundle.
            if (value instanceof Integer) {
                bundle.putInt(key, (Integer) value);
            }else if (value instanceof Short) {
                bundle.putShort(key, (Short) value);
            } else if (value instanceof Long) {
                bundle.putLong(key, (Long) value);
            } else if (value instanceof Float) {
                bundle.putFloat(key, (Float) value);
            } else if (value instanceof Double) {
                bundle.putDouble(key, (Double) value);
            } else if (value instanceof Boolean) {
                bundle.putBoolean(key, (Boolean) value);
            } else if (value instanceof String) {
                bundle.putCharSequence(key, (String) value);
            } else if (value instanceof Serializable) {
                bundle.putSerializable(key, (Serializable) value);
            } else if (value instanceof Parcelable) {
                bundle.putParcelable(key, (Parcelable) value);
            }
        }
        // The original extras stay on the target; for extras {id=5, name="a"} the bundle holds int
        // id 5 and the CharSequence "a".
        target.putExtra("com.lanmera.xrouter.activity.intent_extra", bundle);
        callback.proceed();
    }

}
