/*
 * Checks HomeWithTabsActivity's ViewPager: four pages, each a WebViewFragment, with the first
 * shown at start. It also checks that clicking each tab moves the pager to that page and leaves
 * that tab alone selected. setUp builds the activity on HomeTestEnv's server and drains the main
 * looper, and tearDown destroys it before tearing the environment down.
 */
package com.mi.crazygame.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;
import android.support.v4.view.ViewPager;

import com.lanmera.webview.WebViewFragment;
import com.mi.xgame.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import okhttp3.mockwebserver.MockWebServer;

/** The home screen with four tabs over four pages. */
@RunWith(RobolectricTestRunner.class)
public class HomeWithTabsActivityTest {
    /**
     * Tab view ids in page order, so TABS[i] is expected to open page i.
     */
    private static final int[] TABS = {R.id.tab1, R.id.tab2, R.id.tab3, R.id.tab4};

    private Application app;
    private MockWebServer server;
    private ActivityController<HomeWithTabsActivity> controller;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        server = HomeTestEnv.setUp(app);
        controller = Robolectric.buildActivity(HomeWithTabsActivity.class).setup();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @After
    public void tearDown() throws Exception {
        controller.pause().stop().destroy();
        HomeTestEnv.tearDown(app, server);
    }

    private void assertOnlySelected(HomeWithTabsActivity activity, int index) {
        for (int i = 0; i < TABS.length; i++) {
            // The message names the tab, such as "tab3", so a failure shows which tab had the
            // wrong selected state.
            assertEquals("tab" + (i + 1), i == index, activity.findViewById(TABS[i]).isSelected());
        }
    }

    @Test
    public void tabClicksShowTheirPagesAndMoveTheSelection() {
        HomeWithTabsActivity activity = controller.get();
        ViewPager pager = activity.findViewById(R.id.viewpager);
        assertEquals(4, pager.getAdapter().getCount());
        for (int i = 0; i < 4; i++) {
            assertTrue(((android.support.v4.app.FragmentPagerAdapter) pager.getAdapter()).getItem(i)
                    instanceof WebViewFragment);
        }
        assertEquals(0, pager.getCurrentItem());
        assertOnlySelected(activity, 0);

        // Tabs are clicked out of order and the run ends back on the first tab. This shows a click
        // works from any current page, not just from the neighbouring one.
        int[] order = {2, 3, 1, 0};
        for (int index : order) {
            activity.findViewById(TABS[index]).performClick();
            // Idling runs any page or selection change the click posted before the checks.
            shadowOf(Looper.getMainLooper()).idle();
            assertEquals(index, pager.getCurrentItem());
            assertOnlySelected(activity, index);
        }
    }
}
