/*
 * Opens AddAccountActivity straight on a web page. A missing notification_url extra reaches
 * newInstance as null.
 */
package com.xiaomi.passport.ui.internal;

/**
 * Shows the notification URL of the intent ("notification_url") in a WebLoginFragment.
 */
public class NotificationActivity extends AddAccountActivity {
    @Override
    protected void showFirstFragment() {
        gotoFragment(WebLoginFragment.Companion.newInstance(getIntent().getStringExtra("notification_url")), false);
    }
}
