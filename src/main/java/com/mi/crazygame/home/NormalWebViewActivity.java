/*
 * Shows a web page behind a loading-percentage text and swaps among three states: the loading text
 * while a page loads, the web view once it finishes, and an alert layout with a retry button when
 * loading fails. The callbacks use the fields found in initViews, so they rely on it having run
 * first. The alert layout is inflated from a stub on the first error only.
 */
package com.mi.crazygame.home;

import android.os.Bundle;
import android.view.View;
import android.view.ViewStub;
import android.widget.TextView;

import com.mi.crazygame.base.statusbar.StatusBarUtil;
import com.mi.xgame.R;
import com.lanmera.webview.XgameWebViewActivity;

public class NormalWebViewActivity extends XgameWebViewActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        StatusBarUtil.setDarkStatusIcon(this, true);
        super.onCreate(savedInstanceState);
    }

    private TextView loadingText;
    private View alertLayout;

    @Override
    protected void initViews() {
        super.initViews();
        loadingText = (TextView) findViewById(R.id.loading);
        alertLayout = findViewById(R.id.ll_alert_layout);
    }

    @Override
    protected void onProgressChanged(int progress) {
        super.onProgressChanged(progress);
        // For progress 45 the string resource is formatted with "45", and "%" is appended after
        // it.
        loadingText.setText(getString(R.string.loading, progress + "") + "%");
    }

    @Override
    protected void onPageStarted() {
        super.onPageStarted();
        loadingText.setVisibility(View.VISIBLE);
        webView.setVisibility(View.INVISIBLE);
        alertLayout.setVisibility(View.GONE);
    }

    @Override
    protected void onPageFinished() {
        super.onPageFinished();
        loadingText.setVisibility(View.GONE);
        webView.setVisibility(View.VISIBLE);
        alertLayout.setVisibility(View.GONE);
    }

    @Override
    protected void onLoadError(int errorCode) {
        super.onLoadError(errorCode);
        // On the first error the field still holds the stub. Inflating swaps in the real layout,
        // so later errors skip this block and the retry listener is attached once.
        if (alertLayout instanceof ViewStub) {
            alertLayout = ((ViewStub) alertLayout).inflate();
            findViewById(R.id.retry).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Reloads the current url; onPageStarted then hides the alert again.
                    navigateTo(url);
                }
            });
        }
        alertLayout.setVisibility(View.VISIBLE);
        webView.setVisibility(View.INVISIBLE);
        loadingText.setVisibility(View.GONE);
    }

    @Override
    protected int getCustomLayoutId() {
        return R.layout.normal_webview_activity;
    }
}
