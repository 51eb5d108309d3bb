/*
 * Covers NormalWebViewActivity as XgameWebViewActivity.launch opens it: initial load, toolbar
 * title, progress text, error and retry, offline and invalid URLs, the wallet hand-off and its
 * result, and SSL errors. The static helpers are shared with JsBridgeTest. setUpConfig resets the
 * process-wide WebViewUtils state. launch resolves the Intent the public entry point built and
 * starts the screen with it. request fakes the WebResourceRequest the client callbacks receive.
 * Tests drive the WebViewClient and WebChromeClient callbacks by hand in the order a real load
 * would fire them.
 */
package com.lanmera.webview;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.net.http.SslError;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.webkit.SslErrorHandler;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.mi.crazygame.home.NormalWebViewActivity;
import com.mi.xgame.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import java.util.Collections;
import java.util.Map;

/** The web page screen: launch, load, title, progress, error and retry, wallet hand-off. */
@RunWith(RobolectricTestRunner.class)
public class WebPageScreenTest {

    /**
     * Page loaded by most tests here and in JsBridgeTest.
     */
    static final String URL = "https://pages.example/game/index.html";

    /** Fills the process-wide config the way the home screen does, with a fresh bridge. */
    static void setUpConfig() {
        // Static fields can outlive a single test, so both are cleared before a fresh config is
        // stored.
        WebViewUtils.config = null;
        WebViewUtils.extras = null;
        WebConfig config = new WebConfig();
        config.setAppId("app-1");
        config.setVersion("V1.00");
        config.setDeviceId("dev-1");
        config.setBag("com.mi.xgame");
        config.setDChannel("ch-1");
        config.setSystemVersion("15");
        config.setNetwork("1");
        config.setAbTestId("ab-1");
        // Stores the config and the name the bridge is exposed under, which tests later use to
        // look it up.
        WebViewUtils.setJsObjectName(config, "CrazyAppClient");
    }

    /** Opens the screen through XgameWebViewActivity.launch and starts the activity it resolves to. */
    static NormalWebViewActivity launch(String url, String title) {
        // launch needs an Activity as caller, so a plain one is built and set up.
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        XgameWebViewActivity.launch(host, url, title);
        Intent intent = shadowOf(host).getNextStartedActivity();
        shadowOf(host).getNextStartedActivityForResult();
        // Resolving through the package manager proves the Intent maps to NormalWebViewActivity in
        // the manifest, however it names its target.
        ResolveInfo info = host.getPackageManager().resolveActivity(intent, 0);
        assertEquals(NormalWebViewActivity.class.getName(), info.activityInfo.name);
        // Built with the same Intent, so the screen reads the URL and title that launch put in it.
        return Robolectric.buildActivity(NormalWebViewActivity.class, intent).setup().get();
    }

    static WebView webView(Activity activity) {
        return activity.findViewById(R.id.web_view);
    }

    static WebResourceRequest request(final String url) {
        return request(url, true);
    }

    /**
     * Only the URL and the main-frame flag vary, which is what the error and override callbacks in
     * these tests depend on.
     */
    static WebResourceRequest request(final String url, final boolean mainFrame) {
        return new WebResourceRequest() {
            public Uri getUrl() { return Uri.parse(url); }
            public boolean isForMainFrame() { return mainFrame; }
            public boolean isRedirect() { return false; }
            public boolean hasGesture() { return true; }
            public String getMethod() { return "GET"; }
            public Map<String, String> getRequestHeaders() { return Collections.emptyMap(); }
        };
    }

    @Before
    public void setUp() {
        setUpConfig();
    }

    @Test
    public void launchOpensScreenThatLoadsUrlAndShowsTitle() {
        NormalWebViewActivity activity = launch(URL, "Game centre");
        assertEquals(URL, shadowOf(webView(activity)).getLastLoadedUrl());
        Toolbar toolbar = activity.findViewById(R.id.toolbar);
        assertEquals("Game centre", toolbar.getTitle().toString());
        // The bridge is registered on every launch under the configured name.
        assertNotNull(shadowOf(webView(activity)).getJavascriptInterface("CrazyAppClient"));
    }

    @Test
    public void longTitleIsCutAndPageTitleReplacesIt() {
        NormalWebViewActivity activity = launch(URL, "A very long page title here");
        Toolbar toolbar = activity.findViewById(R.id.toolbar);
        // The 27-char title becomes its first 16 chars, "A very long page", followed by "...". The
        // page title "Scores" then replaces it whole.
        assertEquals("A very long page...", toolbar.getTitle().toString());

        shadowOf(webView(activity)).getWebChromeClient().onReceivedTitle(webView(activity), "Scores");
        assertEquals("Scores", toolbar.getTitle().toString());
    }

    @Test
    public void invalidUrlIsNotLoaded() {
        // Neither a bad launch URL nor a bad navigateTo URL reaches loadUrl, so the last loaded
        // URL stays null.
        NormalWebViewActivity activity = launch("not a url", "Game");
        assertNull(shadowOf(webView(activity)).getLastLoadedUrl());
        activity.navigateTo("also://not:a url");
        assertNull(shadowOf(webView(activity)).getLastLoadedUrl());
    }

    @Test
    public void offlineStartLoadsNothing() {
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // A null active network means offline, and the screen then starts without loading
        // anything.
        shadowOf(cm).setActiveNetworkInfo(null);
        assertNull(shadowOf(webView(launch(URL, "Game"))).getLastLoadedUrl());
    }

    @Test
    public void loadingShowsPercentThenErrorShowsAlertAndRetryLoadsAgain() {
        NormalWebViewActivity activity = launch(URL, "Game");
        WebView web = webView(activity);
        WebViewClient client = shadowOf(web).getWebViewClient();
        TextView loading = activity.findViewById(R.id.loading);

        client.onPageStarted(web, URL, null);
        shadowOf(web).getWebChromeClient().onProgressChanged(web, 40);
        assertEquals(View.VISIBLE, loading.getVisibility());
        // Progress 40 shows the loading string formatted with "40" plus "%", while the WebView
        // stays invisible until the load ends.
        assertEquals(activity.getString(R.string.loading, "40") + "%", loading.getText().toString());
        assertEquals(View.INVISIBLE, web.getVisibility());

        // A main-frame host-lookup error followed by the finish callback shows the retry container
        // and hides the loading text.
        client.onReceivedError(web, request(URL), new WebResourceError() {
            public int getErrorCode() { return WebViewClient.ERROR_HOST_LOOKUP; }
            public CharSequence getDescription() { return "net::ERR_NAME_NOT_RESOLVED"; }
        });
        client.onPageFinished(web, URL);
        View retry = activity.findViewById(R.id.retry);
        assertEquals(View.VISIBLE, ((View) retry.getParent()).getVisibility());
        assertEquals(View.GONE, loading.getVisibility());
        // progress after an error is not shown
        shadowOf(web).getWebChromeClient().onProgressChanged(web, 70);
        // The text still reads 40 after progress 70, because progress is ignored once an error is
        // recorded.
        assertEquals(activity.getString(R.string.loading, "40") + "%", loading.getText().toString());

        // Plays the callbacks of a clean load. After the retry click and an idle, the URL has been
        // loaded again, the retry view is hidden and the WebView is shown.
        shadowOf(web).performSuccessfulPageLoadClientCallbacks();
        retry.performClick();
        shadowOf(activity.getMainLooper()).idle();
        assertEquals(URL, shadowOf(web).getLastLoadedUrl());
        assertEquals(View.GONE, ((View) retry.getParent()).getVisibility());
        assertEquals(View.VISIBLE, web.getVisibility());
        assertEquals(View.GONE, loading.getVisibility());
    }

    @Test
    public void failedImageOrLateErrorLeavesPagesShown() {
        NormalWebViewActivity activity = launch(URL, "Game");
        WebView web = webView(activity);
        WebViewClient client = shadowOf(web).getWebViewClient();
        WebResourceError error = new WebResourceError() {
            public int getErrorCode() { return WebViewClient.ERROR_FILE_NOT_FOUND; }
            public CharSequence getDescription() { return "net::ERR_FILE_NOT_FOUND"; }
        };

        String next = URL + "?page=2";
        client.onPageStarted(web, next, null);
        // The error belongs to an image, not the main frame, so the page stays visible.
        client.onReceivedError(web, request(next + "/logo.png", false), error);
        client.onPageFinished(web, next);
        assertEquals(View.VISIBLE, web.getVisibility());
        // null shows the retry view was never created.
        assertNull(activity.findViewById(R.id.retry));

        // an error after the finish does not hide the next page's finish
        client.onReceivedError(web, request(next), error);
        client.onPageStarted(web, next + "&more=1", null);
        client.onPageFinished(web, next + "&more=1");
        assertEquals(View.VISIBLE, web.getVisibility());
    }

    @Test
    public void walletLinkOpensWalletAndItsResultReachesPage() {
        NormalWebViewActivity activity = launch(URL, "Game");
        WebView web = webView(activity);
        WebViewClient client = shadowOf(web).getWebViewClient();
        ShadowActivity shadow = shadowOf(activity);

        // false lets the WebView load an ordinary link itself, and nothing is started.
        assertFalse(client.shouldOverrideUrlLoading(web, request("https://pages.example/next")));
        assertNull(shadow.getNextStartedActivityForResult());

        String payUrl = "https://app.mipay.com/pay?order=42";
        // A link on the wallet host is taken over: true is returned and the wallet package is
        // started for result with request code 8, carrying the link as data. The page's own URL
        // stays loaded.
        assertTrue(client.shouldOverrideUrlLoading(web, request(payUrl)));
        ShadowActivity.IntentForResult started = shadow.getNextStartedActivityForResult();
        assertEquals(8, started.requestCode);
        assertEquals("com.mipay.wallet", started.intent.getPackage());
        assertEquals(payUrl, started.intent.getDataString());
        assertEquals(URL, shadowOf(web).getLastLoadedUrl());

        shadow.receiveResult(started.intent, Activity.RESULT_OK, null);
        shadowOf(activity.getMainLooper()).idle();
        // RESULT_OK reaches the page as code '0' through a javascript: URL.
        assertEquals("javascript: onMiPayResult('0')", shadowOf(web).getLastLoadedUrl());

        shadow.receiveResult(started.intent, Activity.RESULT_CANCELED, new Intent().putExtra("code", 5));
        shadowOf(activity.getMainLooper()).idle();
        // A cancelled result with a "code" extra of 5 passes that value on.
        assertEquals("javascript: onMiPayResult('5')", shadowOf(web).getLastLoadedUrl());

        shadow.receiveResult(started.intent, Activity.RESULT_CANCELED, null);
        shadowOf(activity.getMainLooper()).idle();
        // A cancelled result without data falls back to '1'.
        assertEquals("javascript: onMiPayResult('1')", shadowOf(web).getLastLoadedUrl());
    }

    @Test
    public void sslErrorCancelsLoad() {
        NormalWebViewActivity activity = launch(URL, "Game");
        WebView web = webView(activity);
        // Index 0 records cancel and index 1 records proceed. An array is used because the
        // anonymous class can only capture effectively final locals.
        final boolean[] calls = new boolean[2];
        SslErrorHandler handler = new SslErrorHandler() {
            @Override public void cancel() { calls[0] = true; }
            @Override public void proceed() { calls[1] = true; }
        };
        shadowOf(web).getWebViewClient().onReceivedSslError(web, handler,
                new SslError(SslError.SSL_UNTRUSTED, (android.net.http.SslCertificate) null, URL));
        // An untrusted certificate leads to cancel only.
        assertTrue(calls[0]);
        assertFalse(calls[1]);
    }
}
