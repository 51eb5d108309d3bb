/*
 * Exercises the router end to end under Robolectric. setUp gives RouteRegistry the base scheme
 * "xgame" and host "mi.com". Each test then calls Router.open and reads the Intent recorded by the
 * shadow application or activity. When nothing starts, the test reads the "Router" log tag
 * instead, where "(403)" marks a request refused by validation and "(404)" marks an unmatched or
 * unstartable route. Tests that add routes call RouteRegistry.init again after register and before
 * opening. The last test checks PriorityList ordering on its own.
 */
package com.lanmera.router;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Bundle;

import com.lanmera.cache.url.PriorityList;
import com.lanmera.router2.RouteRegistry;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowLog;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class RouterTest {

    /**
     * Class names the registered routes resolve to, compared as strings against the started
     * component.
     */
    private static final String HOME = "com.mi.crazygame.home.HomeActivity";
    private static final String HOME_TABS = "com.mi.crazygame.home.HomeWithTabsActivity";
    /**
     * Extra under which the router packs query parameters as a nested Bundle.
     */
    private static final String BUNDLE_KEY = "com.lanmera.xrouter.activity.intent_extra";
    /**
     * Extra carrying the full web URL for web routes.
     */
    private static final String WEB_URL_KEY = "com.lanmera.xrouter.activity.web_url";

    private Application app;
    private ShadowApplication shadowApp;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        shadowApp = shadowOf(app);
        // Like a device: an Intent that no manifest entry resolves fails to start.
        shadowApp.checkActivities(true);
        RouteRegistry.init(app, "xgame", "mi.com");
    }

    private Intent next() {
        // Pops the oldest Intent started through the application and returns null once the queue
        // is empty, which is how tests prove nothing more started.
        return shadowApp.getNextStartedActivity();
    }

    private boolean logged(String part) {
        // Only the "Router" tag is searched. Log entries build up within a test, so callers clear
        // ShadowLog before a check that must not see earlier markers.
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("Router")) {
            if (item.msg.contains(part)) return true;
        }
        return false;
    }

    @Test
    public void appUrlsStartTheirScreens() {
        Router.open("xgame://mi.com/home");
        Intent home = next();
        assertEquals(HOME, home.getComponent().getClassName());
        // An open without an Activity starts from the application context, and the Intent carries
        // FLAG_ACTIVITY_NEW_TASK.
        assertTrue((home.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);

        Router.open("xgame://mi.com/hometab");
        assertEquals(HOME_TABS, next().getComponent().getClassName());

        // Paths match without case, and a bare path resolves against the base url.
        Router.open("xgame://mi.com/HomeTab");
        assertEquals(HOME_TABS, next().getComponent().getClassName());
        Router.open("/home");
        assertEquals(HOME, next().getComponent().getClassName());
        // Four opens consumed four Intents, so null here shows no open started a second screen.
        assertNull(next());
    }

    @Test
    public void fromAnActivityTheScreenStartsInItsTask() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        Router.open(activity, "xgame://mi.com/home");
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(HOME, intent.getComponent().getClassName());
        // With a host activity the flag is clear, so the screen stays in the caller's task.
        assertEquals(0, intent.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK);
    }

    @Test
    public void queryParametersArriveTypedInTheBundleExtra() {
        // A "$I" prefix types the value, so "$I7" arrives as Integer 7, while "ab" has no prefix
        // and stays a String.
        Router.open("xgame://mi.com/home?id=$I7&name=ab");
        Intent intent = next();
        assertEquals(HOME, intent.getComponent().getClassName());
        Bundle extras = intent.getBundleExtra(BUNDLE_KEY);
        assertEquals(Integer.valueOf(7), extras.get("id"));
        assertEquals("ab", extras.getString("name"));

        // Each prefix picks a boxed type: $L Long, $F Float, $D Double, $B Boolean. assertEquals
        // compares boxed objects, so Integer 9 would not equal Long 9.
        Router.open("xgame://mi.com/home?n=$L9&f=$F1.5&d=$D2.5&b=$Btrue");
        extras = next().getBundleExtra(BUNDLE_KEY);
        assertEquals(Long.valueOf(9), extras.get("n"));
        assertEquals(Float.valueOf(1.5f), extras.get("f"));
        assertEquals(Double.valueOf(2.5), extras.get("d"));
        assertEquals(Boolean.TRUE, extras.get("b"));
    }

    @Test
    public void unknownUrlsStartNothingAndAreReportedNotFound() {
        Router.open("xgame://mi.com/nowhere");
        assertNull(next());
        assertTrue(logged("(404)"));

        // An unregistered scheme and host falls through to the default fallback.
        ShadowLog.clear();
        Router.open("other://elsewhere/home");
        assertNull(next());
        assertTrue(logged("(404)"));
    }

    @Test
    public void invalidRequestsAreRejectedByValidation() {
        // An empty URL and a null context both stop at validation. The absent "(404)" shows a
        // refused request never reaches route lookup.
        Router.open("");
        assertNull(next());
        assertTrue(logged("(403)"));

        ShadowLog.clear();
        Router.open(null, "xgame://mi.com/home");
        assertNull(next());
        assertTrue(logged("(403)"));
        assertFalse(logged("(404)"));
    }

    @Test
    public void aScreenThatCannotStartEndsTheRouteWithAnError() {
        // This class has no manifest entry, so with checkActivities(true) the start fails. The
        // router then logs "(404)" and no Intent is recorded.
        RouteRegistry.register("xgame", "mi.com", "/missing", "com.mi.crazygame.NoSuchActivity");
        RouteRegistry.init(app, "xgame", "mi.com");
        Router.open("xgame://mi.com/missing");
        assertNull(next());
        assertTrue(logged("(404)"));
    }

    @Test
    public void webUrlsGoToTheWebScreenWithTheirUrl() {
        // Empty scheme and host register a route keyed by a full https URL. The opened URL has a
        // longer path and a query, yet still resolves to HOME.
        RouteRegistry.register("", "", "https://m.example.com/game", HOME);
        RouteRegistry.init(app, "xgame", "mi.com");
        String url = "https://m.example.com/game/list?id=$I3&name=x";
        Router.open(url);
        Intent intent = next();
        assertEquals(HOME, intent.getComponent().getClassName());
        assertEquals(url, intent.getStringExtra(WEB_URL_KEY));
        // The router's own keys stay out of the packed Bundle.
        Bundle extras = intent.getBundleExtra(BUNDLE_KEY);
        assertEquals(Integer.valueOf(3), extras.get("id"));
        assertFalse(extras.containsKey(WEB_URL_KEY));
    }

    @Test
    public void priorityListKeepsHighestFirstAndEqualInOrder() {
        // Expected order traced: "a" and "b" (200) come first in insertion order, then "default"
        // from add, then "low" (-100). So add places its entry between priority 200 and -100, and
        // equal priorities keep insertion order.
        PriorityList<String> list = new PriorityList<>();
        list.insert("low", -100);
        list.insert("a", 200);
        list.add("default");
        list.insert("b", 200);
        assertEquals(Arrays.asList("a", "b", "default", "low"), list);
    }
}
