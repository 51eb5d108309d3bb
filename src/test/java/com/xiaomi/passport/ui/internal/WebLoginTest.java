package com.xiaomi.passport.ui.internal;

import static com.xiaomi.passport.ui.internal.PassportTestSupport.accounts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.KeyEvent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** WebLoginFragment: the page of its url, the account the page hands over, and back. */
@RunWith(RobolectricTestRunner.class)
public class WebLoginTest {

    @Test
    public void notificationPageLoadsItsUrlAndTheAccountItHandsOverIsSavedAndReported() {
        String url = "https://account.example/pass/notice?id=5";
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), NotificationActivity.class)
                .putExtra("notification_url", url);
        NotificationActivity activity = Robolectric.buildActivity(NotificationActivity.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        WebLoginFragment fragment = (WebLoginFragment) activity.getSupportFragmentManager().findFragmentById(android.R.id.content);
        assertEquals(url, shadowOf(fragment.webView).getLastLoadedUrl());

        assertTrue(shadowOf(fragment.webView).getWebViewClient().shouldOverrideUrlLoading(fragment.webView,
                "https://account.example/sts?userId=50001&passToken=pt-5&sid=passportapi&serviceToken=st-5&security=sec-5"));

        Account account = new Account("50001", "com.xiaomi");
        assertEquals("pt-5", accounts().getUserData(account, "passToken"));
        assertEquals("st-5", accounts().peekAuthToken(account, "passportapi"));
        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
    }

    @Test
    public void backOnTheWebPageGoesToTheListener() {
        AddAccountActivity activity = Robolectric.setupActivity(AddAccountActivity.class);
        LoginFragment login = (LoginFragment) activity.getSupportFragmentManager().findFragmentById(android.R.id.content);
        login.onMessage("https://account.example/pass/notice?id=6");
        shadowOf(Looper.getMainLooper()).idle();
        WebLoginFragment web = (WebLoginFragment) activity.getSupportFragmentManager().findFragmentById(android.R.id.content);

        assertTrue(web.webView.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));

        assertTrue(activity.getSupportFragmentManager().findFragmentById(android.R.id.content) instanceof LoginFragment);
        assertFalse(activity.isFinishing());
    }
}
