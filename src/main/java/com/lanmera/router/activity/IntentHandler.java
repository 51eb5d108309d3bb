/*
 * Turns a matched route into an Activity start. A subclass builds the Intent, and handle copies
 * the target's Parcelable and Serializable extras onto it. It adds NEW_TASK when the context is
 * not an Activity and launches through DefaultActivityLauncher. A failure becomes a rejection on
 * the callback: 404 for a false launch or no matching Activity, 403 for a security refusal.
 */
package com.lanmera.router.activity;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.os.Parcelable;

import com.lanmera.router.core.base.RouteCallback;
import com.lanmera.router.core.base.RouteRequest;
import com.lanmera.router.core.base.RouterLog;
import com.lanmera.router.core.base.UriHandler;

import java.io.Serializable;
import java.util.Map;

/** Starts the Intent that createIntent builds, with the target's extras; a failed start ends the route with a code. */
public abstract class IntentHandler extends UriHandler {

    private final ActivityLauncher launcher = new DefaultActivityLauncher();

    protected abstract Intent createIntent(RouteRequest request);

    @Override
    protected boolean matches(RouteRequest request) {
        // Matches every request, so which requests reach it depends on where it sits in a chain
        // and on its interceptors.
        return true;
    }

    @Override
    protected void handle(RouteRequest request, RouteCallback callback) {
        Intent intent = createIntent(request);
        // Parcelable is tested first, so a value that is both goes in as Parcelable. A value that
        // is neither is not put on the Intent.
        for (Map.Entry<String, Object> entry : request.getTarget().getExtras().entrySet()) {
            Object value = entry.getValue();
            if (value instanceof Parcelable) {
                intent.putExtra(entry.getKey(), (Parcelable) value);
            } else if (value instanceof Serializable) {
                intent.putExtra(entry.getKey(), (Serializable) value);
            }
        }
        Context context = request.getContext();
        // Starting an Activity from a non-Activity context, such as an Application, needs
        // NEW_TASK, or Android throws.
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        // On success the callback gets neither proceed nor reject, and that is how a successful
        // launch ends the route inside a ChainHandler.
        try {
            if (!launcher.tryLaunch(request, intent)) {
                callback.reject(404);
            }
        } catch (ActivityNotFoundException e) {
            RouterLog.error(e);
            callback.reject(404);
        } catch (SecurityException e) {
            RouterLog.error(e);
            callback.reject(403);
        }
    }
}
