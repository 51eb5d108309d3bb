/*
 * Launches a route's Intent straight from the request's Context and reports success unless
 * startActivity throws.
 */
package com.lanmera.router.activity;

import android.content.ActivityNotFoundException;
import android.content.Intent;

import com.lanmera.router.core.base.RouteRequest;

/** Starts the Intent from the request's context. */
public class DefaultActivityLauncher implements ActivityLauncher {

    @Override
    public boolean tryLaunch(RouteRequest request, Intent intent) throws ActivityNotFoundException, SecurityException {
        request.getContext().startActivity(intent);
        // Always true here: a failed start reaches IntentHandler only as the
        // ActivityNotFoundException or SecurityException it catches.
        return true;
    }
}
