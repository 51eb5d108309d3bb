/*
 * Cold-starts the app under Robolectric and returns the screen the splash routed to. launch starts
 * the LAUNCHER activity, answers the permission prompt that start produced, advances the main
 * looper past the splash delay, then starts the Intent the router queued. Every Intent is taken
 * off the application's shadow queue in start order, so the prompt must be consumed before the
 * timed step. pushRegId reads the push registration id that AppStartTest and Launch check.
 */
package com.mi.crazygame;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import java.time.Duration;
import java.util.Arrays;

/**
 * Starts the app the way Android does, with Robolectric as the host: the manifest's Application
 * (created by Robolectric before this runs), its LAUNCHER activity, the push permission prompt the
 * user answers, then, past the splash delay, the screen that the splash opened through the router.
 */
final class AppStart {

    /**
     * Holds static helpers only.
     */
    private AppStart() {
    }

    static Activity launch() throws ClassNotFoundException {
        Application app = RuntimeEnvironment.getApplication();
        Intent launcher = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        start(launcher);
        grantPushPermissions(shadowOf(app).getNextStartedActivity());
        // Runs main-looper tasks due within 1100 ms, after which the next queued Intent is the
        // routed screen.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1100));
        return start(shadowOf(app).getNextStartedActivity());
    }

    /** Push asked for its permissions at the app's start (PermissionActivity): the user grants them. */
    private static void grantPushPermissions(Intent ask) throws ClassNotFoundException {
        Activity prompt = start(ask);
        ShadowActivity.PermissionsRequest request = shadowOf(prompt).getLastRequestedPermission();
        // Granting in the shadow application makes later permission checks agree with the callback
        // below.
        shadowOf(prompt.getApplication()).grantPermissions(request.requestedPermissions);
        // One PERMISSION_GRANTED per requested permission, in the same order.
        int[] results = new int[request.requestedPermissions.length];
        Arrays.fill(results, PackageManager.PERMISSION_GRANTED);
        // Robolectric shows no dialog, so the user's answer is delivered by calling the callback
        // directly.
        prompt.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, results);
    }

    @SuppressWarnings("unchecked")
    private static Activity start(Intent intent) throws ClassNotFoundException {
        // The class is loaded by the name in the Intent's component, so an Intent without a
        // component cannot be started here.
        Class<? extends Activity> type =
                (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        // setup runs the activity through create, start and resume.
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    static String pushRegId() throws ReflectiveOperationException {
        // Reads the private static field by reflection and returns whatever it holds.
        java.lang.reflect.Field regId = com.mi.crazygame.push.PushManager.class.getDeclaredField("regId");
        regId.setAccessible(true);
        return (String) regId.get(null);
    }
}
