/*
 * Calls JsBridge the way page script would, through the object registered as "CrazyAppClient" on
 * the WebView of a NormalWebViewActivity started by WebPageScreenTest's helpers. setUp refills the
 * shared WebViewUtils config first, so values read back are the ones setUpConfig stored. Bridge
 * calls that change views are followed by idle(), because their effect appears only after queued
 * main-looper work runs. Getters and onDispatchBackPress are checked without idling.
 */
package com.lanmera.webview;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.WebView;

import com.lanmera.util.DeviceUtils;
import com.mi.crazygame.home.NormalWebViewActivity;
import com.mi.xgame.R;
import com.xiaomi.d.network.NetUtil;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Locale;

/** The JS bridge as a page calls it, on the web page screen. */
@RunWith(RobolectricTestRunner.class)
public class JsBridgeTest {

    private NormalWebViewActivity activity;
    private WebView web;
    private JsBridge bridge;

    @Before
    public void setUp() {
        WebPageScreenTest.setUpConfig();
        activity = WebPageScreenTest.launch(WebPageScreenTest.URL, "Game");
        web = WebPageScreenTest.webView(activity);
        // Fetches the instance the screen registered, so it is bound to this activity's WebView
        // and config.
        bridge = (JsBridge) shadowOf(web).getJavascriptInterface("CrazyAppClient");
    }

    private void idle() {
        // Runs everything posted to the main looper, such as view changes a bridge call queued.
        shadowOf(activity.getMainLooper()).idle();
    }

    @Test
    public void getAppParameterGivesConfigAndDeviceValues() throws Exception {
        // getAppParameter returns a JSON string that mirrors the config setters plus device,
        // locale and network values.
        JSONObject json = new JSONObject(bridge.getAppParameter());
        assertEquals("app-1", json.getString("app_id"));
        assertEquals("ch-1", json.getString("d_channel"));
        assertEquals("dev-1", json.getString("device_id"));
        assertEquals("V1.00", json.getString("version"));
        assertEquals("15", json.getString("system_version"));
        assertEquals("1", json.getString("network"));
        assertEquals("com.mi.xgame", json.getString("bag"));
        assertEquals("ab-1", json.getString("abtestid"));
        assertEquals(Locale.getDefault().getLanguage(), json.getString("language"));
        assertEquals(Locale.getDefault().getCountry(), json.getString("region"));
        // The model is compared with all whitespace removed.
        assertEquals(Build.MODEL.replaceAll("\\s", ""), json.getString("model"));
        // optString with a null default lets a missing "ip" key match a null local address.
        assertEquals(NetUtil.getLocalIpAddress(), json.optString("ip", null));

        // A bridge built directly on the WebView reports "" for the config-backed fields, but
        // still fills the locale fields from the device.
        JSONObject empty = new JSONObject(new JsBridge(web).getAppParameter());
        assertEquals("", empty.getString("app_id"));
        assertEquals("", empty.getString("device_id"));
        assertEquals("", empty.getString("abtestid"));
        assertEquals(Locale.getDefault().getLanguage(), empty.getString("language"));
    }

    @Test
    public void setPageTitleSetsToolbarTitle() {
        bridge.setPageTitle("Leaderboard of the week");
        idle();
        Toolbar toolbar = activity.findViewById(R.id.toolbar);
        // "Leaderboard of the week" (23 chars) becomes its first 16 chars, "Leaderboard of t",
        // followed by "...".
        assertEquals("Leaderboard of t...", toolbar.getTitle().toString());
    }

    @Test
    public void statusBarLightModeSwitchesIconColour() {
        View decor = activity.getWindow().getDecorView();
        // the screen asks for dark icons when it starts
        assertEquals(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR,
                decor.getSystemUiVisibility() & View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
        // false clears the light-status-bar bit and true sets it again. The masks check only that
        // bit.
        bridge.statusBarLightMode(false);
        idle();
        assertEquals(0, decor.getSystemUiVisibility() & View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
        bridge.statusBarLightMode(true);
        idle();
        assertEquals(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR,
                decor.getSystemUiVisibility() & View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
    }

    @Test
    public void setHeaderStyleChangesStatusBarView() {
        View bar = activity.findViewById(R.id.view_stub);
        // The height comes back as a decimal string, and the status bar view starts at exactly
        // that height.
        int height = Integer.parseInt(bridge.getStatusbarHeight());
        assertTrue(height > 0);
        assertEquals(height, bar.getLayoutParams().height);
        int fullscreen = View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN;
        int immersive = View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY | View.SYSTEM_UI_FLAG_FULLSCREEN;

        // Rows run in order, and each starts from the previous row's state. "status" hides the bar
        // but keeps def's flags and RED, ignoring its colour argument. "hide" does the same after
        // "stub", keeping immersive flags and BLUE. An unknown style acts like "def" in height and
        // flags, and an unparsable colour yields WHITE.
        Object[][] steps = {
                // style, colour, expected bar height, system ui, bar colour
                {"header_style_def", "#ff0000", height, fullscreen, Color.RED},
                {"header_style_status", "#00ff00", 0, fullscreen, Color.RED},
                {"header_style_stub", "#0000ff", height, immersive, Color.BLUE},
                {"header_style_hide", "#00ff00", 0, immersive, Color.BLUE},
                {"header_style_both", "#00ff00", height, fullscreen, Color.GREEN},
                {"header_style_unknown", "not-a-colour", height, fullscreen, Color.WHITE},
        };
        for (Object[] step : steps) {
            bridge.setHeaderStyle((String) step[0], (String) step[1], "1");
            idle();
            String style = (String) step[0];
            // The style name is the failure message, so a failing row identifies itself.
            assertEquals(style, step[2], bar.getLayoutParams().height);
            assertEquals(style, step[3], bar.getSystemUiVisibility());
            assertEquals(style, step[4], ((ColorDrawable) bar.getBackground()).getColor());
        }
    }

    @Test
    public void getStatusbarHeightAndIsNotchDescribeDevice() {
        assertEquals(String.valueOf(DeviceUtils.getStatusBarHeight(activity)), bridge.getStatusbarHeight());
        // the test device declares no display cutout
        assertEquals("0", bridge.isNotch());
    }

    @Test
    public void setFitSystemWindowChangesRootView() {
        View root = activity.findViewById(R.id.root_view);
        bridge.setFitSystemWindow(true);
        idle();
        assertTrue(root.getFitsSystemWindows());
        bridge.setFitSystemWindow(false);
        idle();
        assertFalse(root.getFitsSystemWindows());
    }

    @Test
    public void onDispatchBackPressFinishesPage() {
        bridge.onDispatchBackPress();
        // No idle is needed, because the activity is finishing as soon as the call returns.
        assertTrue(activity.isFinishing());
    }

    @Test
    public void setAppParamIsHandedToNextLoadAndEmptyKeyIsRefused() {
        String next = "https://pages.example/game/shop.html";
        // The key/value pair is stored and applied as a cookie when navigateTo loads the next URL.
        bridge.setAppParam("token", "t-42");
        try {
            bridge.setAppParam("", "lost");
            fail("an empty key must be refused");
        } catch (IllegalArgumentException expected) {
        }
        activity.navigateTo(next);
        assertEquals(next, shadowOf(web).getLastLoadedUrl());
        // Exact equality shows a single cookie pair, so the refused empty-key call stored nothing.
        assertEquals("token=t-42", CookieManager.getInstance().getCookie(next));
    }
}
