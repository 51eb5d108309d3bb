/*
 * WebView subclass that applies fixed settings, connects a JsBridge taken from the shared
 * WebViewUtils.config, and passes back presses and a pay result to JavaScript. initSettings must
 * run before setJsCallback, dispatchBackPressToJs or notifyPayResult, because jsBridge is only
 * assigned there and stays null when the config is null. For back presses an AppCallback decides
 * when one is set; otherwise the flag from setDelegateBackPressToJS decides. notifyReady only
 * reaches the AppCallback.
 */
package com.lanmera.webview;

import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.webkit.WebSettings;
import android.webkit.WebView;

import com.lanmera.util.StringUtils;

public class XgameWebView extends WebView {

    public interface AppCallback {

        /** Receives this web view from {@link XgameWebView#notifyReady()}. */
        void onReady(WebView webView);

        /** Whether back key events are passed to the js bridge. */
        boolean shouldInterceptBack();
    }

    private JsBridge jsBridge;
    private WebConfig config;
    /**
     * False until setDelegateBackPressToJS is called.
     */
    private boolean delegateBackPress;
    private AppCallback appCallback;

    public XgameWebView(Context context) {
        this(context, null);
    }

    public XgameWebView(Context context, AttributeSet attrs) {
        super(context , attrs);
    }

    void initSettings() {
        WebSettings settings = this.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setDomStorageEnabled(true);
        settings.setAppCacheEnabled(true);
        // 100 percent keeps page text at its own size whatever the system font scale.
        settings.setTextZoom(100);
        settings.setAllowUniversalAccessFromFileURLs(false);
        settings.setUserAgentString("");
        settings.setUseWideViewPort(true);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // Mixed-content modes exist from API 21, hence the version guard.
            settings.setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            settings.setMediaPlaybackRequiresUserGesture(false);
        }
        // Read once here, so later changes to the shared config do not reach this view.
        config = WebViewUtils.config;
        if (config != null) {
            // Reuses the bridge held by the config; otherwise creates one bound to this view.
            if (config.bridge != null) {
                jsBridge = config.bridge;
            } else {
                jsBridge = new JsBridge(this);
            }
            jsBridge.setConfig(config);
            if (!StringUtils.isEmpty(config.jsObjectName)) {
                // attachView is skipped when the bridge already reports it is attached.
                if (!jsBridge.isAttached()) {
                    jsBridge.attachView(this);
                }
                // The JavaScript object is exposed only when a name is configured; without one the
                // bridge still exists for native-to-JS calls.
                addJavascriptInterface(jsBridge, config.jsObjectName);
            }
        }
    }

    /** Controls whether back key events are passed to the js bridge.
   * Ignored while an [AppCallback] is set.*/
    void setDelegateBackPressToJS(boolean delegateBackPress) {
        this.delegateBackPress = delegateBackPress;
    }

    public void setAppCallback(AppCallback appCallback) {
        this.appCallback = appCallback;
    }

    /** Sets [callback] on the js bridge, only while the bridge has no callback yet.*/

    public void setJsCallback(JsBridge.JsCallback callback) {
        // The first callback wins; later calls do nothing while the bridge has one.
        if (jsBridge != null && jsBridge.getCallback() == null) {
            jsBridge.setCallback(callback);
        }
    }

    /** Passes this view to the app callback, if one is set. */
    void notifyReady() {
        if (appCallback != null) appCallback.onReady(this);
    }

    /** Returns true when the back key event should go to the js bridge. */
    boolean handleBackPress() {
        return appCallback != null? appCallback.shouldInterceptBack() : delegateBackPress;
    }

    /** Forwards a back key event to the js bridge. */
    public void dispatchBackPressToJs() {
        if(jsBridge != null) {
            jsBridge.onBackPress();
        }
    }

    void notifyPayResult(int code) {
        // Needs jsBridge, so it must follow initSettings with a non-null config.
        jsBridge.callJsFunctionWithInt("onMiPayResult", code);
    }


}
