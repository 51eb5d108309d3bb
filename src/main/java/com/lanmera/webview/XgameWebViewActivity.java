/*
 * Hosts an XgameWebView: onCreate sets the base layout, reads the url and title from the intent,
 * builds the status bar, optional custom content, toolbar and web view, then loads the url. The
 * page and chrome listeners keep loadedUrl, hasError and atStartPage up to date and call
 * overridable hooks only while atStartPage is false. A JS callback lets the page change the title
 * and status bar style. Back presses go to JS, to the web history or to the activity, depending on
 * atStartPage and the view's back setting. Subclasses adjust behaviour through getDefaultUrl,
 * getCustomLayoutId, createBarStyle, shouldDelegateBackPress and defaultBackPress.
 */
package com.lanmera.webview;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.RelativeLayout;

import com.mi.crazygame.base.statusbar.WindowFlagUtil;
import com.lanmera.util.DeviceUtils;
import com.lanmera.util.StringUtils;
import com.lanmera.webview.helper.WebLoadHelper;
import com.xiaomi.d.appinfo.AppInfo;

public class XgameWebViewActivity extends Activity {

    /**
     * Measured in onCreate before initViews, which needs it for expandStatusBar.
     */
    private int statusBarHeight;
    private View statusBarView;
    private View toolbarLayout;
    protected String url;
    /**
     * Set when a page finishes and the last started url equals url; only checkAtStartPage assigns
     * it, and that only runs while it is false, so once true it stays true.
     */
    private boolean atStartPage;
    /**
     * Cleared on every page start and set on errors; while set, progress updates are dropped.
     */
    private boolean hasError;
    private String loadedUrl;
    protected XgameWebView webView;
    private String title;
    protected boolean immersive;

    /** Opens the web view activity through the "<package>.open.webview" action
   * with the given url and title.*/
    public static void launch(Context context, String url, String title) {
        if (context == null) {
            return;
        }
        // Resolved by action alone, so some activity must declare this action in an intent filter.
        Intent intent = new Intent(context.getPackageName() + ".open.webview");
        intent.putExtra("com.lanmera.xrouter.activity.web_url", url);
        intent.putExtra("title", title);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Calls super so the base layout becomes the window content; the override would look for
        // rl_content, which does not exist yet.
        super.setContentView(R.layout.activity_common_web_view);
        statusBarHeight = DeviceUtils.getStatusBarHeight(this);
        // Extras come before initViews so the toolbar sees the title, and views come before
        // loading so webView exists.
        readIntentExtras();
        initViews();
        loadInitialUrl();
    }

   /*
    *  Inflates the layout into rl_content when the base layout has it.
    *  Overriding {@link #getCustomLayoutId()} is another way to add content.*/

    @Override
    public void setContentView(int layoutResID) {
        // Before the base layout is set this lookup gives null, so the layout becomes the whole
        // content.
        RelativeLayout rlContent = (RelativeLayout) findViewById(R.id.rl_content);
        if (rlContent == null) {
            super.setContentView(layoutResID);
        } else {
            LayoutInflater.from(this).inflate(layoutResID, rlContent, true);
        }
    }

    public void navigateTo(String url) {
        if (TextUtils.isEmpty(url) || !StringUtils.isUrl(url)) {
                return;
        }
        // url changes even when no web view exists yet; atStartPage is not reset here.
        this.url = url;
        if (null != webView) {
            WebLoadHelper.beforeLoad(this, this.url);
            webView.loadUrl(this.url);
        }
    }

    private void checkAtStartPage() {
        // A redirect that ends on a different url leaves this false.
        atStartPage = url.equals(loadedUrl);
    }

    protected void initViews() {
        initStatusBar();
        inflateCustomLayout();
        // Runs after inflateCustomLayout, so a toolbar from the custom content is found.
        initToolbar();
        initWebView();
    }

    private void initStatusBar() {
        statusBarView = findViewById(R.id.view_stub);
        if (statusBarView == null) return;
        StatusBarStyle barStyle = createBarStyle();
        if (barStyle == null) barStyle = new StatusBarStyle();
        applyStyle(barStyle);
    }

    public void applyStyle(StatusBarStyle barStyle) {
        if (barStyle == null) return;
        // Modes 0, 4 and unknown values give a coloured bar at full height under a fullscreen
        // layout; 1 colours it and hides the status bar sticky-immersively; 2 collapses the bar
        // view so content runs under the status bar; 3 collapses it and hides the status bar.
        switch (barStyle.mode) {
            case 0:
            case 4: // set background
                setStatusBarColor(barStyle.getColor());
                setSystemUi(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
                WindowFlagUtil.setTranslucent(getWindow() , barStyle.darkText);
                expandStatusBar();
                break;

            case 1:
                setStatusBarColor(barStyle.getColor());
                setSystemUi(View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY | View.SYSTEM_UI_FLAG_FULLSCREEN);
                expandStatusBar();
                break;

            case 2: // extend background
                setSystemUi(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
                collapseStatusBar();
                WindowFlagUtil.setTranslucent(getWindow() , barStyle.darkText);
                break;
            case 3:
                setSystemUi(View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY | View.SYSTEM_UI_FLAG_FULLSCREEN);
                collapseStatusBar();
                break;

            default:
                setStatusBarColor(barStyle.getColor());
                setSystemUi(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
                WindowFlagUtil.setTranslucent(getWindow() , barStyle.darkText);
                expandStatusBar();
                break;
        }
    }

    private void collapseStatusBar() {
        // Collapsing and system UI flags are skipped when DeviceUtils.isStatusBarFixed(), but
        // colour and expansion are still applied.
        if (DeviceUtils.isStatusBarFixed()) return;
        ViewGroup.LayoutParams paramsStub = statusBarView.getLayoutParams();
        paramsStub.height = 0;
        statusBarView.requestLayout();
    }

    private void expandStatusBar() {
        ViewGroup.LayoutParams paramsStub = statusBarView.getLayoutParams();
        paramsStub.height = statusBarHeight;
        statusBarView.requestLayout();
    }

    private void setSystemUi(int systemUi) {
        if (DeviceUtils.isStatusBarFixed()) return;
        statusBarView.setSystemUiVisibility(systemUi);
    }

    private void setStatusBarColor(int statusBarColor) {
        statusBarView.setBackgroundColor(statusBarColor);
    }

    private void inflateCustomLayout() {
        int layoutId = getCustomLayoutId();
        // -1 is the value returned by the default getCustomLayoutId.
        if (layoutId == -1) {
            return;
        }
        RelativeLayout rlContent = (RelativeLayout) findViewById(R.id.rl_content);
        if (rlContent != null) {
            int childCount = rlContent.getChildCount();
            if (childCount > 0) {
                // Clears the default children, so the custom layout replaces them instead of
                // stacking on them.
                rlContent.removeAllViews();
            }
            LayoutInflater.from(this).inflate(layoutId, rlContent, true);
        }

    }

    private void initWebView() {
        webView = (XgameWebView) findViewById(R.id.web_view);
        // Settings come first because they create the bridge that setJsCallback below needs.
        webView.initSettings();
        if (webView == null) {
            throw new IllegalStateException("WebView is null");
        }
        webView.setWebViewClient(new PageWebViewClient(this, new PageWebViewClient.PageListener() {
            @Override
            public void onPageStart(String url) {
                hasError = false;
                // Records the url that checkAtStartPage compares with url.
                loadedUrl = url;
                if (!atStartPage) {
                    onPageStarted();
                }
            }

            @Override
            public void onErrorCode(int errorCode) {
                hasError = true;
                if (!atStartPage) {
                    onLoadError(errorCode);
                }
            }

            @Override
            public void onPageFinish(String url) {
                // Hooks and the start-page check stop once atStartPage is true.
                if (!atStartPage) {
                    XgameWebViewActivity.this.onPageFinished();
                    // check whether the loaded page is the start url
                    checkAtStartPage();
                }
            }
        }));
        webView.setWebChromeClient(new ProgressChromeClient(new ProgressChromeClient.ChromeListener() {
            @Override
            public void onTitle(String newTitle) {
                // Every page title goes through initToolbar, which filters and truncates it.
                title = newTitle;
                initToolbar();
            }

            @Override
            public void onProgress(int newProgress) {
                if (!hasError && !atStartPage) {
                    onProgressChanged(newProgress);
                }
            }
        }));
        // Installed only if the bridge has no callback yet.
        webView.setJsCallback(new ActivityJsCallback(webView));
        // Read once at setup; overriding shouldDelegateBackPress changes it.
        webView.setDelegateBackPressToJS(shouldDelegateBackPress());
    }

    private void loadInitialUrl() {
        if (!TextUtils.isEmpty(url) && StringUtils.isUrl(url)) {
            // Offline, nothing is loaded and only the AppCallback is told the view is ready; the
            // online path does not call notifyReady here.
            if (!DeviceUtils.isNetworkAvailable(this)) {
                webView.notifyReady();
                return;
            }
            WebLoadHelper.beforeLoad(this, url);
            webView.loadUrl(url);
        }
    }

    public void setImmersive(boolean immersive) {
        this.immersive = immersive;
    }

    /** Passes the result of request code 8 to the page: 0 on success,
   * otherwise the "code" extra, or 1 when there is none.*/
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 8) {
            int code = 1;
            // RESULT_OK gives 0 even if data carries a code; another result with extra code 3
            // gives 3, and one without data gives 1.
            if (resultCode == RESULT_OK) {
                code = 0;
            } else if (data != null) {
                code = data.getIntExtra("code", 1);
            }
            webView.notifyPayResult(code);
        }
    }

    /** Called when a page starts loading, unless the start page is shown.*/

    protected void onPageStarted() {

    }

    protected View getRootView() {
        return findViewById(R.id.root_view);
    }
    /** load progress refresh method. */
    protected void onProgressChanged(int newProgress) {
    }

    /** create status bar style; null uses the default style.  */
    protected StatusBarStyle createBarStyle() {
        return null;
    }

    /** Called when a page finishes loading, unless the start page is shown.*/
    protected void onPageFinished() {
    }

    /** Called with the error code when a page fails to load, unless the start page is shown.*/
    protected void onLoadError(int errorCode) {
    }

    /** initializes the toolbar title and its navigation click.*/
    private void initToolbar() {
        toolbarLayout = findViewById(R.id.layout_toolbar);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        if (toolbar == null) return;
        // Empty titles or ones starting with "http" or "no_network" are replaced by
        // AppInfo.getExtra(); a 20-character title shows its first 16 characters plus "...".
        if (!TextUtils.isEmpty(title) && !title.startsWith("http") && !title.startsWith("no_network")) {
            if (title.length() > 16) {
                toolbar.setTitle(title.substring(0, 16) + "...");
            } else {
                toolbar.setTitle(title);
            }
            // The navigation click is set only in this branch.
            toolbar.setNavigationOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onBackPressed();
                }
            });
        } else {
            // Overwrites the field, so later calls start from this value.
            title = AppInfo.getExtra();
            toolbar.setTitle(title);
        }
    }

    /** used to update the title */
    private void updateTitle(String title) {
        this.title = title;
        initToolbar();
    }

    /** Hides the toolbar when [visibility] is 1, shows it otherwise.*/
    public void setToolbarVisibility(int visibility) {
        if (toolbarLayout == null) return;
        // Any value but 1 shows the toolbar, so passing View.GONE (8) shows it too.
        if (visibility != 1) {
            toolbarLayout.setVisibility(View.VISIBLE);
        } else {
            toolbarLayout.setVisibility(View.GONE);
        }
    }

    /** Layout id inflated into rl_content; -1 keeps the default content. */
    protected int getCustomLayoutId() {
        return -1;
    }

    /** Reads the url and title from the intent.
     * An empty url is replaced by {@link #getDefaultUrl()}.*/
    protected void readIntentExtras() {
        Intent intent = getIntent();
        url = intent.getStringExtra("com.lanmera.xrouter.activity.web_url");
        title = intent.getStringExtra("title");
        if (TextUtils.isEmpty(url)) {
            // The default getDefaultUrl returns "", so loadInitialUrl then loads nothing.
            url = getDefaultUrl();
        }
    }

    /** Url loaded when the intent has none. */
    protected String getDefaultUrl() {
        return "";
    }

    @Override
    public void onBackPressed() {
        // At the start page JS may take the key, then web history, then the activity; before it,
        // defaultBackPress handles it without web history.
        if (atStartPage) {
            if (webView.handleBackPress()) {
                webView.dispatchBackPressToJs();
            } else {
                if (webView != null && webView.canGoBack()) {
                    webView.goBack();
                } else {
                    super.onBackPressed();
                }
            }
        } else {
            defaultBackPress();
        }
    }

   /*
    * Back press while the start page is not shown.*/
    protected void defaultBackPress() {
        super.onBackPressed();
    }

    /** set whether back events are passed to js,
   * you need over write this method to change this setting. */
    protected boolean shouldDelegateBackPress() {
        return false;
    }

    /** handled by the activity js callback.*/
    private static class ActivityJsCallback extends JsBridge.DefaultJsCallback {

        private ActivityJsCallback(WebView webView) {
            super(webView);
        }

        @Override
        public void onTitle(String title) {
            if (isActivityAlive()) {
                XgameWebViewActivity activity = (XgameWebViewActivity) getActivity();
                // The instanceof test in isActivityAlive makes this cast succeed.
                activity.updateTitle(title);
            }
        }

        @Override
        public void onHeaderStyle(StatusBarStyle barSetting) {
            if (isActivityAlive()) {
                XgameWebViewActivity activity = (XgameWebViewActivity) getActivity();
                if (activity == null) return;
                activity.applyStyle(barSetting);
            }
        }

        private boolean isActivityAlive() {
            Activity activity = getActivity();
            return !(activity == null || activity.isDestroyed()
                    || activity.isFinishing() || !(activity instanceof XgameWebViewActivity));
        }

    }

    public static class StatusBarStyle {

        public static final int DEFAULT_COLOR = Color.parseColor("#ffffff");

        /** status bar mode*/
        public int mode = 0;
        /**
         * Defaults apply when the no-argument constructor is used: mode 0 and dark text.
         */
        public boolean darkText = true;

        private String colorString;

        public StatusBarStyle() {
        }

        /** constructor */
        public StatusBarStyle(int barMode, String color, boolean isDarkText) {
            this.mode = barMode;
            this.colorString = color;
            this.darkText = isDarkText;
        }

        public int getColor() {
            if (TextUtils.isEmpty(colorString)) {
                return DEFAULT_COLOR;
            }
            // A value Color.parseColor rejects, such as "abc", falls back to DEFAULT_COLOR, just
            // as an empty one does.
            int color = DEFAULT_COLOR;
            try {
                color = Color.parseColor(colorString);
            } catch (IllegalArgumentException e) {
                // default
            }
            return color;
        }

    }
}
