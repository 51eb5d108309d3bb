/*
 * Hosts a bare WebView on the url extra. It finishes with RESULT_OK and the code as soon as the
 * page navigates to any url that carries a code query parameter.
 */
package com.xiaomi.passport.ui.internal;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * Loads the authorization page of the "url" extra and returns the "code" of its redirect as the
 * result.
 */
public class SnsAuthActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        WebView webView = new WebView(this);
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                String code = Uri.parse(url).getQueryParameter("code");
                if (code == null) {
                    // Returning false lets a url without a code load in this WebView.
                    return false;
                }
                // Leaving by back sets no result, so the caller sees RESULT_CANCELED.
                setResult(RESULT_OK, new Intent().putExtra("code", code));
                finish();
                return true;
            }
        });
        setContentView(webView);
        webView.loadUrl(getIntent().getStringExtra("url"));
    }
}
