/*
 * Two-way bridge between a WebView page and the app. Page script calls the @JavascriptInterface
 * methods on a WebView background thread. Title, header style, status bar and window requests are
 * posted to a main-looper Handler, while the getters answer at once from config, Locale and device
 * helpers. The app reaches the page through callJsFunction and callJsFunctionWithInt, which load a
 * javascript: URL. The WebView is held weakly, and paths that need it or its Activity fall back or
 * do nothing once it has been collected.
 */
package com.lanmera.webview;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;

import com.lanmera.util.ActivityUtils;
import com.lanmera.util.DeviceInfoUtils;
import com.lanmera.util.DeviceUtils;
import com.lanmera.util.statusbar.StatusBarUtils;
import com.lanmera.webview.XgameWebViewActivity.StatusBarStyle;

import java.lang.ref.WeakReference;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

public class JsBridge{

    /**
     * Receiver of page requests; while null, titles, header styles, back presses and app params
     * from the page are dropped.
     */
    protected JsCallback callback;
    /**
     * Source of the values getAppParameter returns; while null, each config-backed key is sent as
     * an empty string.
     */
    protected WebConfig config;
    /**
     * Weak so the bridge does not keep the WebView alive; stays null until the WebView constructor
     * or attachView sets it.
     */
    protected WeakReference<WebView> viewRef;
    /**
     * Bound to the main looper so posted work runs on the UI thread, where WebView and view calls
     * must happen.
     */
    protected Handler handler = new Handler(Looper.getMainLooper());
    /**
     * Set by the WebView constructor and attachView and never cleared; isAttached reports it.
     */
    private boolean attached;

    /**
     * Leaves viewRef unset, so attachView must run before any method that reads the WebView.
     */
    public JsBridge() {
    }

    public JsBridge(WebView webView){
        this.viewRef = new WeakReference<>(webView);
        this.attached = true;
    }

    /**
     * 设置网页的标题
     */
    @JavascriptInterface
    public void setPageTitle(final String title) {
        if (this.callback != null) {
            // Posted so the callback runs on the main thread rather than on the script thread that
            // called this.
            handler.post(new Runnable() {
                @Override
                public void run() {
                     callback.onTitle(title);
                }
            });

        }
    }

    /**
     * h5通过该接口获取app的基本信息
     */
    @JavascriptInterface
    public String getAppParameter() {
        // Language, region, model and ip are read live on each call; the other keys come from
        // config. Example: a default locale of English in the US yields language "en" and region
        // "US".
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("app_id", config == null ? "" : config.appId);
            jsonObject.put("d_channel", config == null ? "" : config.dChannel);
            jsonObject.put("channel", config == null ? "" : config.channel);
            jsonObject.put("host", config == null ? "" : config.host);
            jsonObject.put("language", Locale.getDefault().getLanguage());
            jsonObject.put("region", Locale.getDefault().getCountry());
            jsonObject.put("device_id", config == null ? "" : config.deviceId);
            jsonObject.put("model", DeviceUtils.getModel());
            jsonObject.put("ip", DeviceInfoUtils.getIp());
            jsonObject.put("version", config == null ? "" : config.version);
            jsonObject.put("system_version", config == null ? "" : config.systemVersion);
            jsonObject.put("network", config == null ? "" : config.network);
            jsonObject.put("bag", config == null ? "" : config.bag);
            jsonObject.put("abtestid", config == null ? "" : config.abTestId);
            return jsonObject.toString();
        } catch (JSONException e) {
            Log.e("JsInterface", e.getMessage());
            // The page receives an empty string instead of a JSON object.
            return "";
        }
    }

    /**
     * 改变状态栏模式
     * @param isLight true表示黑色字， false 表示白色字
     */
    @JavascriptInterface
    public void statusBarLightMode(final boolean isLight) {
        // The Activity lookup and the status bar change both run on the main thread; isLight is
        // passed through unchanged as the flag for setDarkStatusBar.
        handler.post(new Runnable() {
            @Override
            public void run() {
                Activity activity = getActivity();
                if (activity != null) {
                    StatusBarUtils.setDarkStatusBar(activity, isLight);
                }
            }
        });
    }

    /**
     * 获取状态栏高度
     */
    @JavascriptInterface
    public String getStatusbarHeight() {
        // Answered synchronously because the page waits for the return value; a height of 48 comes
        // back as the text "48".
        WebView webView = viewRef.get();
        if (webView != null) {
            int statusBarHeight = DeviceInfoUtils.getStatusBarHeight(webView.getContext());
            return String.valueOf(statusBarHeight);
        }
        return "0";
    }

    /**
     * h5告诉 app 是否需要设置
     * @param isFitSystemWindow
     */
    @JavascriptInterface
    public void setFitSystemWindow(final boolean isFitSystemWindow) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                Activity activity = getActivity();
                // Only an XgameWebViewActivity host is changed; any other Activity ignores the
                // request.
                if (activity != null && activity instanceof XgameWebViewActivity) {
                    XgameWebViewActivity webViewActivity = (XgameWebViewActivity) activity;
                    View rootView = webViewActivity.getRootView();
                    rootView.setFitsSystemWindows(isFitSystemWindow);
                }
            }
        });
    }

    @JavascriptInterface
    public void onDispatchBackPress() {
        // Unlike setPageTitle and notifyHeaderStyle, this calls the callback directly on the
        // calling script thread, without the handler.
        if (callback != null) {
            callback.onBack();
        }
    }

    /**
     * 获取是否是刘海屏设备
     */
    @JavascriptInterface
    public String isNotch() {
        // The page gets the text "1" or "0" rather than a boolean.
        return DeviceInfoUtils.isNotch() ? "1" : "0";
    }

    public void attachView(WebView webView){
        // Replaces any earlier reference; already-posted calls read viewRef when they run, so they
        // act on the newly attached view.
        this.viewRef = new WeakReference<>(webView);
        this.attached = true;
    }

    public boolean isAttached() {
        return attached;
    }

    protected void onBackPress() {
        // Produces javascript: onBackPress('0'), handing the back press to the page's global
        // function.
        callJsFunctionWithInt("onBackPress", 0);
    }

    protected void callJsFunctionWithInt(final String methodName, final int jsData) {
        // A null or empty method name does nothing. The int is quoted, so the page gets a string:
        // "f" and 3 give javascript: f('3').
        if (!TextUtils.isEmpty(methodName)) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    WebView webView = viewRef.get();
                    if (webView != null) {
                        webView.loadUrl("javascript: " + methodName + "('" + jsData + "')");
                    }
                }
            });
        }
    }

    protected void callJsFunction(final String methodName, final String jsData){
        if (!TextUtils.isEmpty(methodName)) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    WebView webView = viewRef.get();
                    if (webView != null) {
                        // jsData is escaped so it stays inside the single-quoted argument;
                        // methodName is inserted as given.
                        webView.loadUrl("javascript: " + methodName + "('" + escapeJsString(jsData) + "')");
                    }
                }
            });
        }
    }

    // 转义单引号字符串中的特殊字符，避免数据跳出js字符串
    private static String escapeJsString(String value) {
        if (value == null) {
            return null;
        }
        // Backslashes are doubled first so the backslashes added for quotes and line breaks are
        // not doubled again. Example: a'b becomes a\'b.
        return value.replace("\\", "\\\\").replace("'", "\\'")
                .replace("\n", "\\n").replace("\r", "\\r");
    }

    /**
     * 设置app的参数
     * @param key
     * @param value
     */
    @JavascriptInterface
    public void setAppParam(String key, String value) {
        if (callback != null) {
            // DefaultJsCallback stores these in WebViewUtils, which throws
            // IllegalArgumentException on an empty key.
            callback.onAppParam(key, value);
        }
    }

    /**
     * 设置标题栏风格
     * @param styleName 设置标题栏风格，取值有[header_style_def, header_style_stub, header_style_status, header_style_hide, header_style_both]
     */
    @JavascriptInterface
    public void setHeaderStyle(String styleName, String color, String isInitial) {
        int styleId = WebViewUtils.parseHeaderStyle(styleName);
        // isInitial "0" passes false as the StatusBarStyle's third argument; any other value, null
        // included, passes true. Unknown style names map to style 0.
        boolean lightText = "0".equals(isInitial);
        StatusBarStyle statusBarStyle = new StatusBarStyle(styleId, color, !lightText);
        notifyHeaderStyle(statusBarStyle);
    }

    private Activity getActivity(){
        WebView webView = viewRef.get();
        if (webView == null) {
            return null;
        }
        // Whatever ActivityUtils resolves from the view; null when the WebView has been collected.
        return ActivityUtils.getActivity(webView);
    }

    public JsBridge setCallback(JsCallback callback) {
        this.callback = callback;
        // Returns this so construction and setCallback can be chained.
        return this;
    }

    public void setConfig(WebConfig config) {
        this.config = config;
    }

    /**
     * Public so app code can apply a header style the same way the page does; it posts to the main
     * thread and is dropped without a callback.
     */
    public void notifyHeaderStyle(final StatusBarStyle style) {
        if (this.callback != null) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    callback.onHeaderStyle(style);
                }
            });

        }
    }

    public JsCallback getCallback() {
        return callback;
    }

    /**
     * JsBridge calls onTitle and onHeaderStyle on the main thread, and onBack and onAppParam on
     * the script thread that made the request.
     */
    public interface JsCallback {

        void onBack();

        void onHeaderStyle(final StatusBarStyle style);

        void onTitle(final String title);

        void onAppParam(String key, String value);
    }

    /**
     * Finishes the Activity on back, keeps app params in WebViewUtils, and ignores titles and
     * header styles.
     */
    public static class DefaultJsCallback implements JsCallback {

        protected WeakReference<WebView> viewRef;

        protected DefaultJsCallback(WebView webView) {
            this.viewRef = new WeakReference<>(webView);
        }

        @Override
        public void onBack() {
            Activity activity = getActivity();
            // A repeated back request after finishing has begun does nothing.
            if (activity == null || activity.isDestroyed() || activity.isFinishing()) {
                return;
            }
            activity.finish();
        }

        @Override
        public void onHeaderStyle(StatusBarStyle style) {

        }

        @Override
        public void onTitle(String title) {

        }

        @Override
        public void onAppParam(String key, String value) {
            // Goes into the static map shared by every bridge in the process; the same key
            // overwrites.
            WebViewUtils.putExtra(key, value);
        }

        protected <T extends Activity> T getActivity(){
            WebView webView = this.viewRef.get();
            if(webView == null){
                return null;
            }
            // Unchecked cast: a wrong type argument surfaces as ClassCastException where the
            // caller uses the result.
            return (T) ActivityUtils.getActivity(webView);
        }
    }
}
