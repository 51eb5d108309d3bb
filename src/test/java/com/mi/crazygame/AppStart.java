package com.mi.crazygame;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

/**
 * Starts the app the way Android does, with Robolectric as the host: the manifest's Application
 * (created by Robolectric before this runs), its LAUNCHER activity, then, past the splash delay,
 * the screen that the splash opened through the router.
 */
final class AppStart {

    private AppStart() {
    }

    static Activity launch() throws ClassNotFoundException {
        Application app = RuntimeEnvironment.getApplication();
        Intent launcher = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        start(launcher);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1100));
        return start(shadowOf(app).getNextStartedActivity());
    }

    @SuppressWarnings("unchecked")
    private static Activity start(Intent intent) throws ClassNotFoundException {
        Class<? extends Activity> type =
                (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    static String pushRegId() throws ReflectiveOperationException {
        java.lang.reflect.Field regId = com.mi.crazygame.push.PushManager.class.getDeclaredField("regId");
        regId.setAccessible(true);
        return (String) regId.get(null);
    }
}
