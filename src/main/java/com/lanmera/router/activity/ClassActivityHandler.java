/*
 * Route handler that opens one Activity class, supplying IntentHandler's createIntent with an
 * explicit Intent built from the request's context and that class.
 */
package com.lanmera.router.activity;

import android.app.Activity;
import android.content.Intent;

import com.lanmera.router.core.base.RouteRequest;

public class ClassActivityHandler extends IntentHandler {

    protected final Class<? extends Activity> activityClass;

    public ClassActivityHandler(Class<? extends Activity> activityClass) {
        this.activityClass = activityClass;
    }

    @Override
    protected Intent createIntent(RouteRequest request) {
        return new Intent(request.getContext(), activityClass);
    }

    @Override
    public String toString() {
        // Shown in log text such as PathRouter's duplicate-registration warning.
        return "ActivityHandler (" + activityClass.getSimpleName() + ")";
    }

}
