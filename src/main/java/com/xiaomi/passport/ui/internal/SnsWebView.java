/*
 * Checks every url the page goes to, and when the query holds both userId and passToken, builds an
 * AccountInfo for the hooks. Each navigation is checked twice: first in shouldOverrideUrlLoading,
 * where handleAccountRedirect returning true stops the load, and again when the page finishes.
 * Both hooks end in onLoginSuccess, which returns false here, so the base class never blocks a
 * load.
 */
package com.xiaomi.passport.ui.internal;

import android.content.Context;
import android.net.Uri;
import android.view.KeyEvent;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.xiaomi.accountsdk.account.data.AccountInfo;

/**
 * A WebView for the sign-in pages. A page hands over the signed-in account by going to a url whose
 * query holds userId and passToken (and sid, serviceToken, security); subclasses override the hooks.
 */
public class SnsWebView extends WebView {
    public SnsWebView(Context context) {
        super(context);
        getSettings().setJavaScriptEnabled(true);
        setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                AccountInfo account = accountOf(url);
                // If the redirect hook returns false, the url loads, and the same account reaches
                // handleAccountLoaded once loading finishes.
                return account != null && handleAccountRedirect(account);
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                // The subclass's page hooks run before the account check for the finished url.
                SnsWebView.this.onPageFinished(view, url);
                AccountInfo account = accountOf(url);
                if (account != null) {
                    handleAccountLoaded(account);
                }
            }
        });
    }

    private static AccountInfo accountOf(String url) {
        Uri uri = Uri.parse(url);
        String userId = uri.getQueryParameter("userId");
        String passToken = uri.getQueryParameter("passToken");
        // Both values are required, while sid, serviceToken and security may each be null.
        if (userId == null || passToken == null) {
            return null;
        }
        return new AccountInfo(userId, passToken, uri.getQueryParameter("sid"),
                uri.getQueryParameter("serviceToken"), uri.getQueryParameter("security"));
    }

    public void onPageFinished(WebView view, String url) {
        onPageLoaded(view, url);
    }

    public void onPageLoaded(WebView view, String url) {
    }

    public boolean handleAccountRedirect(AccountInfo accountInfo) {
        return onLoginSuccess(accountInfo);
    }

    public boolean handleAccountLoaded(AccountInfo accountInfo) {
        return onLoginSuccess(accountInfo);
    }

    public boolean onLoginSuccess(AccountInfo accountInfo) {
        return false;
    }

    public boolean onBackPressed() {
        return false;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back is consumed only when onBackPressed returns true; otherwise the WebView's default
        // handling runs.
        return keyCode == KeyEvent.KEYCODE_BACK && onBackPressed() || super.onKeyDown(keyCode, event);
    }
}
