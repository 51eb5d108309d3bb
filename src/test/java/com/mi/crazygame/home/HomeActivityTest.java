/*
 * Exercises HomeActivity in Robolectric. It checks which URL the web view loads and which
 * JavaScript bridge it carries, and how page start, progress, error and finish events switch the
 * loading and failed views. It also covers the retry button, back presses (forwarded to the page
 * or a two-press exit), a start with no network, the return from install settings and the
 * phone-state permission answer. Every test starts the activity through start(), which records the
 * controller so tearDown can destroy it before HomeTestEnv shuts down the server and statistics.
 * setUp clears UrlConfig's cached instance so values a test stores with SpUtil are read.
 */
package com.mi.crazygame.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.widget.ProgressBar;

import com.lanmera.jsbridge.LoginJsBridge;
import com.lanmera.webview.XgameWebView;
import com.mi.urlconfig.UrlConfig;
import com.mi.xgame.R;
import com.xiaomi.d.network.SpUtil;
import com.xiaomi.d.toast.ToastUtil;
import com.xiaomi.statistic.StatisticManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import okhttp3.mockwebserver.MockWebServer;

/** The home screen: its page, the load view over it, back presses and the permission answer. */
@RunWith(RobolectricTestRunner.class)
public class HomeActivityTest {
    /**
     * This is the URL expected when no home URL is stored. mainFrameRequest also reports it as the
     * URL of the failing request.
     */
    private static final String DEFAULT_HOME = "https://platform.arcade.example/platform";

    private Application app;
    private MockWebServer server;
    private ActivityController<HomeActivity> controller;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        server = HomeTestEnv.setUp(app);
        ToastUtil.setApplication(app);
        // UrlConfig reads the stored urls once per process
        ReflectionHelpers.setStaticField(UrlConfig.class, "instance", null);
    }

    @After
    public void tearDown() throws Exception {
        if (controller != null) {
            controller.pause().stop().destroy();
        }
        HomeTestEnv.tearDown(app, server);
    }

    /**
     * Runs the activity through create, start and resume, then drains the main looper so work
     * posted during start-up has run before any assertion. For example, the permission request
     * read by answerPermissions is made at this point.
     */
    private HomeActivity start() {
        controller = Robolectric.buildActivity(HomeActivity.class).setup();
        shadowOf(Looper.getMainLooper()).idle();
        return controller.get();
    }

    private static XgameWebView webView(Activity activity) {
        return (XgameWebView) activity.findViewById(R.id.web_view);
    }

    /**
     * The loading view is the parent of the progress bar with id loading, so its visibility covers
     * the bar together with anything beside it.
     */
    private static View loadingView(Activity activity) {
        return (View) activity.findViewById(R.id.loading).getParent();
    }

    /**
     * Returns null when no retry button is in the hierarchy. The tests only dereference the result
     * once a failure or a retry has happened.
     */
    private static View failedView(Activity activity) {
        View retry = activity.findViewById(R.id.retry);
        return retry == null ? null : (View) retry.getParent();
    }

    /**
     * Builds a GET request for DEFAULT_HOME whose isForMainFrame returns true. The error is
     * therefore reported for the page itself, which the test expects to bring up the failed view.
     */
    private static android.webkit.WebResourceRequest mainFrameRequest() {
        return new android.webkit.WebResourceRequest() {
            public android.net.Uri getUrl() {
                return android.net.Uri.parse(DEFAULT_HOME);
            }

            public boolean isForMainFrame() {
                return true;
            }

            public boolean isRedirect() {
                return false;
            }

            public boolean hasGesture() {
                return false;
            }

            public String getMethod() {
                return "GET";
            }

            public java.util.Map<String, String> getRequestHeaders() {
                return java.util.Collections.emptyMap();
            }
        };
    }

    @Test
    public void loadsTheDefaultHomeUrlWithTheBridge() {
        HomeActivity activity = start();
        XgameWebView webView = webView(activity);
        assertEquals(DEFAULT_HOME, shadowOf(webView).getLastLoadedUrl());
        assertTrue(shadowOf(webView).getJavascriptInterface("CrazyAppClient") instanceof LoginJsBridge);
    }

    @Test
    public void storedHomeUrlGetsTheStoredGameUrl() {
        SpUtil.putString(app, "homeurl", "https://home.example/index?game=%s");
        SpUtil.putString(app, "gameurl", "g42");
        HomeActivity activity = start();
        assertEquals("https://home.example/index?game=g42", shadowOf(webView(activity)).getLastLoadedUrl());
    }

    @Test
    public void returningFromInstallSettingsInstallsTheDownloadedApk() {
        HomeActivity activity = start();
        // Clears activities started during start-up, so the next-started checks see only what the
        // install results start.
        shadowOf(app).clearNextStartedActivities();
        java.io.File apk = new java.io.File(app.getExternalFilesDir("apk"), "xgame-1.2.0.apk");
        // The pending APK path is set before any result arrives. With package installs disallowed,
        // the result with request code 101012 starts nothing. Once installs are allowed, the same
        // result starts ACTION_VIEW on a content URI under the file provider's apk path rather
        // than a file path.
        com.xiaomi.update.AppUpdateHelper.setPendingApkPath(apk.getPath());
        shadowOf(app.getPackageManager()).setCanRequestPackageInstalls(false);
        activity.onActivityResult(101012, Activity.RESULT_OK, null);
        assertNull(shadowOf(app).getNextStartedActivity());

        shadowOf(app.getPackageManager()).setCanRequestPackageInstalls(true);
        activity.onActivityResult(101012, Activity.RESULT_OK, null);
        Intent install = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("content://com.mi.xgame.fileprovider/apk/xgame-1.2.0.apk", install.getDataString());
    }

    @Test
    public void pageEventsDriveTheLoadViewAndRetryLoadsAgain() {
        HomeActivity activity = start();
        XgameWebView webView = webView(activity);
        android.webkit.WebViewClient client = shadowOf(webView).getWebViewClient();
        android.webkit.WebChromeClient chrome = shadowOf(webView).getWebChromeClient();

        // onPageStarted shows the loading view, and progress 40 leaves it visible. The bar's
        // progress follows the value passed to the chrome client.
        client.onPageStarted(webView, DEFAULT_HOME, null);
        assertEquals(View.VISIBLE, loadingView(activity).getVisibility());
        chrome.onProgressChanged(webView, 40);
        assertEquals(40, ((ProgressBar) activity.findViewById(R.id.loading)).getProgress());
        assertEquals(View.VISIBLE, loadingView(activity).getVisibility());

        client.onReceivedError(webView, mainFrameRequest(), new android.webkit.WebResourceError() {
            @Override
            public int getErrorCode() {
                return -2;
            }

            @Override
            public CharSequence getDescription() {
                return "host lookup";
            }
        });
        // The error alone does not switch views. After onPageFinished the failed view shows and
        // the loading view hides, so an error seen before finish has to be kept until the page
        // finishes.
        client.onPageFinished(webView, DEFAULT_HOME);
        assertEquals(View.VISIBLE, failedView(activity).getVisibility());
        assertEquals(View.GONE, loadingView(activity).getVisibility());

        // Loading about:blank first means the last-loaded URL can only become DEFAULT_HOME through
        // retry. Retry is expected to load the home URL again.
        webView.loadUrl("about:blank");
        activity.findViewById(R.id.retry).performClick();
        assertEquals(DEFAULT_HOME, shadowOf(webView).getLastLoadedUrl());

        // A new start after retry hides the failed view at once, and a finish with no error leaves
        // both views gone.
        client.onPageStarted(webView, DEFAULT_HOME, null);
        assertEquals(View.GONE, failedView(activity).getVisibility());
        client.onPageFinished(webView, DEFAULT_HOME);
        assertEquals(View.GONE, loadingView(activity).getVisibility());
        assertEquals(View.GONE, failedView(activity).getVisibility());

        // the start page shows now: back goes to the page
        webView.loadUrl("about:blank");
        activity.onBackPressed();
        shadowOf(Looper.getMainLooper()).idle();
        // The idle runs anything the back press posted before the URL is read. The page gets
        // onBackPress('0') and the activity stays open.
        assertEquals("javascript: onBackPress('0')", shadowOf(webView).getLastLoadedUrl());
        assertFalse(activity.isFinishing());
    }

    @Test
    public void secondBackWithinTwoSecondsExits() {
        HomeActivity activity = start();
        activity.onBackPressed();
        assertEquals(app.getString(R.string.exit_app_hint), ShadowToast.getTextOfLatestToast());
        assertFalse(activity.isFinishing());

        // a press more than 2 s after the hint shows the hint again
        ReflectionHelpers.setField(activity, "lastBackPressTime", System.currentTimeMillis() - 2500);
        // Resetting the toast shadow proves the second hint is a new toast, not the first one read
        // again.
        ShadowToast.reset();
        activity.onBackPressed();
        assertEquals(app.getString(R.string.exit_app_hint), ShadowToast.getTextOfLatestToast());
        assertFalse(activity.isFinishing());

        // This press comes within two seconds of the hint just shown, so it finishes the activity.
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void noNetworkToastsAndShowsTheFailedView() {
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no active network, start-up is expected to toast net_error and show the failed view
        // without loading any URL, hence the null last-loaded URL.
        shadowOf(cm).setActiveNetworkInfo(null);
        HomeActivity activity = start();

        assertEquals(app.getString(R.string.net_error), ShadowToast.getTextOfLatestToast());
        assertEquals(View.VISIBLE, failedView(activity).getVisibility());
        assertNull(shadowOf(webView(activity)).getLastLoadedUrl());
    }

    /** Answers the permission request HomeActivity makes at start. */
    private static void answerPermissions(Activity activity, int phoneResult) {
        ShadowActivity.IntentForResult asked = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(PackageManager.ACTION_REQUEST_PERMISSIONS, asked.intent.getAction());
        int g = PackageManager.PERMISSION_GRANTED;
        // Results line up with the names by index. Only the phone-state answer varies, and both
        // storage permissions are always granted.
        Intent data = new Intent()
                .putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES, new String[]{
                        Manifest.permission.READ_PHONE_STATE, Manifest.permission.READ_EXTERNAL_STORAGE,
                        Manifest.permission.WRITE_EXTERNAL_STORAGE})
                .putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_RESULTS, new int[]{phoneResult, g, g});
        shadowOf(activity).receiveResult(asked.intent, Activity.RESULT_OK, data);
    }

    @Test
    public void phoneStateAnswerMarksStatistics() {
        HomeActivity activity = start();
        answerPermissions(activity, PackageManager.PERMISSION_DENIED);
        // A denied phone-state answer is recorded in StatisticManager and shows a dialog. The
        // second run checks that a granted answer clears the record and shows no dialog.
        assertTrue(StatisticManager.isPhoneStateDeclined(app));
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        // The first activity is destroyed here and the controller is cleared, so tearDown destroys
        // only the second one. ShadowDialog is reset so the second run's null check sees only its
        // own dialogs.
        controller.pause().stop().destroy();
        controller = null;

        ShadowDialog.reset();
        activity = start();
        answerPermissions(activity, PackageManager.PERMISSION_GRANTED);
        assertFalse(StatisticManager.isPhoneStateDeclined(app));
        assertNull(ShadowDialog.getLatestDialog());
    }
}
