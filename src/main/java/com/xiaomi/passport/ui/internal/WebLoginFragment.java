/*
 * Fragment that shows a login web page in an SnsWebView, loading the URL stored under "url" by
 * Companion.newInstance. A loading dialog covers the page until onPageFinished. A successful login
 * saves the account to AccountStore and then reports it through the base class to the host
 * listener, and a back press inside the view asks the host to go back. As BackNavigable it exposes
 * the web view's own history, and it keeps its own view cache in place of the base class's.
 */
package com.xiaomi.passport.ui.internal;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.xiaomi.accountsdk.account.data.AccountInfo;
import com.xiaomi.passport.storage.AccountStore;

import java.util.HashMap;

import kotlin.jvm.internal.DefaultConstructorMarker;

public final class WebLoginFragment
extends AccountBaseFragment
implements BackNavigable {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup group, Bundle bundle) {
        this.webView = new SnsWebView(this.getContext()) {
            @Override
            public void onPageFinished(WebView view, String url) {
                WebLoginFragment.this.dismissLoadingDialog();
            }

            @Override
            public boolean onLoginSuccess(AccountInfo accountInfo) {
                // Saving first means the account is already stored when the host handles the
                // success.
                AccountStore.saveAccount(this.getContext(), accountInfo);
                WebLoginFragment.this.onLoginSuccess(accountInfo);
                return true;
            }

            @Override
            public boolean onBackPressed() {
                AddAccountListener listener = WebLoginFragment.this.getListener();
                if (listener != null) {
                    listener.goBack(true);
                }
                return true;
            }
        };
        // Shows the loading indicator. onPageFinished hides it again through dismissLoadingDialog.
        this.showLoadingDialog();

        // Needs the arguments set by newInstance; without them getArguments returns null and this
        // line throws.
        this.webView.loadUrl((String) this.getArguments().get("url"));
        return this.webView;
    }

    @Override
    public void goBack() {
        // webView is assigned only in onCreateView, so goBack and canGoBack need the view to
        // exist.
        this.webView.goBack();
    }

    @Override
    public boolean canGoBack() {
        return this.webView.canGoBack();
    }

    private HashMap cachedViews;

    @Override
    public void clearViewCache() {
        if (this.cachedViews != null) {
            this.cachedViews.clear();
        }

    }

    @Override
    public View findCachedView(int id) {
        if (this.cachedViews == null) {
            this.cachedViews = new HashMap();
        }

        View view = (View)this.cachedViews.get(id);
        if (view == null) {
            View rootView = this.getView();
            if (rootView == null) {
                return null;
            }

            view = rootView.findViewById(id);
            this.cachedViews.put(Integer.valueOf(id), view);
        }

        return view;
    }

    @Override
    public void onDestroyView() {
        // super.onDestroyView already dismisses the loading dialog and clears this map through the
        // overridden clearViewCache.
        super.onDestroyView();
        this.clearViewCache();
    }


    public WebView webView;

    public static final Companion Companion = new Companion(null);

    public static final class Companion {
        public final WebLoginFragment newInstance(String url) {
            WebLoginFragment fragment = new WebLoginFragment();
            Bundle bundle = new Bundle();
            bundle.putString("url", url);
            fragment.setArguments(bundle);
            return fragment;
        }

        private Companion() {
        }

        public Companion(DefaultConstructorMarker constructorMarker) {
            this();
        }
    }
}
