/*
 * WebChromeClient that forwards load progress and page titles to an optional ChromeListener; when
 * no listener is set, as with the no-argument constructor, both are ignored.
 */
package com.lanmera.webview;

import android.text.TextUtils;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

public class ProgressChromeClient extends WebChromeClient {

    private ChromeListener listener;

    public ProgressChromeClient() {
    }

    public ProgressChromeClient(ChromeListener listener) {
        this.listener = listener;
    }

    @Override
    public void onProgressChanged(WebView view, int newProgress) {
        super.onProgressChanged(view, newProgress);
        if (this.listener != null) {
            listener.onProgress(newProgress);
        }
    }

    @Override
    public void onReceivedTitle(WebView view, String title) {
        super.onReceivedTitle(view, title);
        // Null or empty titles are dropped, so the listener only ever sees non-empty text.
        if (!TextUtils.isEmpty(title)) {
            if (this.listener != null) {
                listener.onTitle(title);
            }
        }
    }

    public interface ChromeListener {
        void onProgress(int progress);

        void onTitle(String title);
    }
}
