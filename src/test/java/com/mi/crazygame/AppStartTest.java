/*
 * Boots CrazyGameApplication through AppStart and checks that the Application and splash did every
 * initialisation step. These cover the routed home screen with its platform page, route
 * registration, push registration, UMConfigure, statistics config, login and app info. Each check
 * goes through the component's own public accessor rather than through the Application.
 */
package com.mi.crazygame;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.webkit.WebView;

import com.lanmera.router.Router;
import com.mi.crazygame.usercenter.login.core.LoginManager;
import com.mi.xgame.R;
import com.umeng.commonsdk.UMConfigure;
import com.xiaomi.d.appinfo.AppInfo;
import com.xiaomi.statistic.StatisticManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = CrazyGameApplication.class)
public class AppStartTest {

    @Test
    public void applicationThenSplashThenHomeWithEveryInitDone() throws Exception {
        Activity home = AppStart.launch();

        // The splash's route ended on HomeActivity, whose WebView loaded the platform page.
        assertEquals("com.mi.crazygame.home.HomeActivity", home.getClass().getName());
        WebView webView = home.findViewById(R.id.web_view);
        assertEquals("https://platform.arcade.example/platform", shadowOf(webView).getLastLoadedUrl());

        Application app = RuntimeEnvironment.getApplication();
        // Routes are registered: another app URL starts its screen.
        Router.open("xgame://mi.com/hometab");
        // Starts through the application context, so the Intent is read off the application's
        // queue.
        assertEquals("com.mi.crazygame.home.HomeWithTabsActivity",
                shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        // Push registered and the receiver handed the reg id on.
        assertFalse(AppStart.pushRegId().isEmpty());
        // Umeng read its app key from the manifest and started.
        assertTrue(UMConfigure.getInitStatus());
        // Statistics carry the Application's config and user.
        assertEquals("YOUR_STAT_APP_ID", StatisticManager.getAppId());
        assertEquals("crazyGame", StatisticManager.getUserInfo().getUserId());
        // Login is initialised: its screen opens by the package's action.
        LoginManager.getInstance().startLoginActivity(null);
        Intent login = shadowOf(app).getNextStartedActivity();
        assertEquals("com.mi.xgame.usercenter.login", login.getAction());
        // The channel was read (no channel block in Robolectric's APK) and the version loaded.
        assertEquals("unknown", AppInfo.getChannel());
        assertTrue(AppInfo.getVersionName() != null);
    }
}
