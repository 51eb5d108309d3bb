/*
 * Declares the contract for trying to start an Activity for a route request with a prepared
 * Intent, returning whether it launched.
 */
package com.lanmera.router.activity;

import android.content.ActivityNotFoundException;
import android.content.Intent;

import com.lanmera.router.core.base.RouteRequest;

public interface ActivityLauncher {

    boolean tryLaunch(RouteRequest request, Intent intent) throws ActivityNotFoundException, SecurityException;

}
