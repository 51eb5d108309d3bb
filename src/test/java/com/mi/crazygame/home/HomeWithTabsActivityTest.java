package com.mi.crazygame.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;
import android.support.v4.view.ViewPager;

import com.lanmera.webview.WebViewFragment;
import com.mi.xgame.R;
import com.xiaomi.statistic.sdk.StatConfig;
import com.xiaomi.statistic.sdk.StatManager;
import com.xiaomi.statistic.upload.HttpStatUploader;
import com.xiaomi.xmnetworklib.XMHttpService;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

/** The home screen with four tabs over four pages. */
@RunWith(RobolectricTestRunner.class)
public class HomeWithTabsActivityTest {
    private static final int[] TABS = {R.id.tab1, R.id.tab2, R.id.tab3, R.id.tab4};

    private MockWebServer server;
    private ActivityController<HomeWithTabsActivity> controller;

    @Before
    public void setUp() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        server = new MockWebServer();
        server.setDispatcher(new Dispatcher() {
            @Override
            public MockResponse dispatch(RecordedRequest request) {
                return new MockResponse().setResponseCode(404);
            }
        });
        server.start();
        // as the Application does
        XMHttpService.getInstance(app).init(app, server.url("/").toString());
        StatManager.getInstance(app).setConfig(new StatConfig.StatConfigBuilder()
                .setUploader(new HttpStatUploader(app, XMHttpService.getInstance(app))).build());
        controller = Robolectric.buildActivity(HomeWithTabsActivity.class).setup();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @After
    public void tearDown() throws Exception {
        controller.pause().stop().destroy();
        server.shutdown();
    }

    private void assertOnlySelected(HomeWithTabsActivity activity, int index) {
        for (int i = 0; i < TABS.length; i++) {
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

        int[] order = {2, 3, 1, 0};
        for (int index : order) {
            activity.findViewById(TABS[index]).performClick();
            shadowOf(Looper.getMainLooper()).idle();
            assertEquals(index, pager.getCurrentItem());
            assertOnlySelected(activity, index);
        }
    }
}
