/*
 * Drives SplashActivity under Robolectric with a paused main looper and checks three paths. On a
 * normal start it shows the app name, then starts HomeActivity and finishes once a full second has
 * passed. When it is not the task root it finishes at once and starts nothing. When it is
 * destroyed before the second ends it starts nothing. setUp initialises RouteRegistry before any
 * activity is built, and every test builds its own activity.
 */
package com.mi.crazygame;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.TextView;

import com.lanmera.router2.RouteRegistry;
import com.mi.crazygame.home.HomeActivity;
import com.mi.xgame.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;

/** The splash screen opens the home screen after a second, once, from the task root. */
@RunWith(RobolectricTestRunner.class)
public class SplashActivityTest {
    private Application app;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        // as the Application does
        RouteRegistry.init(app, "xgame", "mi.com");
    }

    @Test
    public void showsTheSplashThenOpensHomeAfterOneSecond() {
        SplashActivity activity = Robolectric.buildActivity(SplashActivity.class).setup().get();
        ViewGroup content = activity.findViewById(android.R.id.content);
        // The app name is expected in the first child of the first child of the content view. A
        // layout change that moves it breaks this cast.
        TextView name = (TextView) ((ViewGroup) content.getChildAt(0)).getChildAt(0);
        assertEquals(app.getString(R.string.app_name), name.getText().toString());

        // The delay is checked in two steps of 900 ms and 100 ms. Nothing has started at 900 ms,
        // and the home intent is there at 1000 ms, so the delay is more than 900 ms and at most
        // one second.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(900));
        assertNull(shadowOf(app).getNextStartedActivity());
        assertFalse(activity.isFinishing());

        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        Intent home = shadowOf(app).getNextStartedActivity();
        assertEquals(HomeActivity.class.getName(), home.getComponent().getClassName());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void notTaskRootFinishesAtOnce() {
        ActivityController<SplashActivity> controller = Robolectric.buildActivity(SplashActivity.class);
        // The task-root flag is set on the shadow before setup(), because the activity is expected
        // to be finishing as soon as creation ends.
        shadowOf(controller.get()).setIsTaskRoot(false);
        SplashActivity activity = controller.setup().get();
        assertTrue(activity.isFinishing());

        // Two seconds is twice the splash delay, so a start left scheduled despite the early
        // finish would show up here.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    @Test
    public void leavingBeforeTheSecondOpensNothing() {
        ActivityController<SplashActivity> controller = Robolectric.buildActivity(SplashActivity.class).setup();
        // Destroying the activity before the delay runs out must cancel the pending start. Two
        // seconds of looper time would otherwise run it.
        controller.pause().stop().destroy();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertNull(shadowOf(app).getNextStartedActivity());
    }
}
