/*
 * WebViewClient that reports page start, finish and main-frame errors to a PageListener and sends
 * links with one fixed URL prefix to one fixed external app instead of loading them. Two flags
 * link the callbacks: pageFinished stops errors after a finish from being reported, and
 * notifyFinish suppresses the finish that follows an error. onPageStarted resets both, so each new
 * load starts clean.
 */
package com.lanmera.webview;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Build;
import android.text.TextUtils;
import android.webkit.SslErrorHandler;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;

public class PageWebViewClient extends WebViewClient {


    private PageListener listener;
    private boolean notifyFinish = true;

    /**
     * True from onPageFinished until the next onPageStarted.
     */
    private boolean pageFinished;
    /**
     * When null or closing, matching links are still consumed, but nothing is opened.
     */
    private Activity activity;

    public PageWebViewClient(Activity activity, PageListener listener) {
        this.listener = listener;
        this.activity = activity;
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
        // Below Lollipop this overload returns false and lets the WebView load the URL.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            String url = request.getUrl().toString();
            if (!TextUtils.isEmpty(url) && url.startsWith("https://app.mipay.com")) {
                openInApp(url);
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        if (!TextUtils.isEmpty(url) && url.startsWith("https://app.mipay.com")) {
            openInApp(url);
            return true;
        }
        // Other URLs get the default handling, which loads them in this WebView.
        return super.shouldOverrideUrlLoading(view, url);
    }

    @Override
    public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
        //ssl错误时取消加载
        handler.cancel();
    }

    private void openInApp(String url) {
        if (activity == null || activity.isDestroyed() || activity.isFinishing()) {
            return;
        }
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setData(Uri.parse(url));
        // The Intent is bound to one package, so if that app is missing startActivityForResult
        // throws ActivityNotFoundException.
        intent.setPackage("com.mipay.wallet");
        activity.startActivityForResult(intent, 8);
    }

    @Override
    public WebResourceResponse shouldInterceptRequest(WebView view, String url) {
        return super.shouldInterceptRequest(view, url);
    }

    @Override
    public void onPageStarted(WebView view, String url, Bitmap favicon) {
        super.onPageStarted(view, url, favicon);
        pageFinished = false;
        notifyFinish = true;
        if (listener != null) {
            listener.onPageStart(url);
        }
    }

    @Override
    public void onPageFinished(WebView view, String url) {
        super.onPageFinished(view, url);
        pageFinished = true;
        // A finish that follows an error is not reported. The flag is reset here and at the next
        // start so the next load reports normally.
        if (listener != null && notifyFinish) {
            listener.onPageFinish(url);
        }
        notifyFinish = true;
    }

    @Override
    public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
        super.onReceivedError(view, request, error);
        // Only errors of the page itself count; a failed sub-resource such as an image does not.
        if (!request.isForMainFrame()) {
            return;
        }
        // Errors after the page finished are not reported, yet notifyFinish is still cleared
        // below.
        if (listener != null && !pageFinished) {
            // Above API 23 the WebView's own error code is sent; on API 23 itself -100 is sent
            // instead.
            if (Build.VERSION.SDK_INT > Build.VERSION_CODES.M) {
                listener.onErrorCode(error.getErrorCode());
            } else {
                listener.onErrorCode(-100);
            }

        }
        notifyFinish = false;
    }



    /**
     * onErrorCode gets either a WebViewClient ERROR_* code or -100.
     */
    public interface PageListener {
        void onPageStart(String url);

        void onErrorCode(int code);

        void onPageFinish(String url);
    }
}
