/*
 * Checks the web login detour for a password sign-in. notificationPage adds account 50001 with
 * need_notification user data, signs it in with its password, waits for WebLoginFragment and
 * checks that the fragment loaded the notification URL for that user. Each test then either feeds
 * the page's WebView client an sts redirect carrying the account's tokens, or presses back on the
 * WebView. It asserts on the screen and the stored account that result.
 */
package com.xiaomi.passport.ui.internal;

import static com.xiaomi.passport.ui.internal.PassportTestSupport.accounts;
import static com.xiaomi.passport.ui.internal.PassportTestSupport.addAccount;
import static com.xiaomi.passport.ui.internal.PassportTestSupport.await;
import static com.xiaomi.passport.ui.internal.PassportTestSupport.openSignIn;
import static com.xiaomi.passport.ui.internal.PassportTestSupport.screen;
import static com.xiaomi.passport.ui.internal.PassportTestSupport.signIn;
import static com.xiaomi.passport.ui.internal.PassportTestSupport.signedIn;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.view.KeyEvent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** An account that needs verification: its password sign-in goes through the web login page. */
@RunWith(RobolectricTestRunner.class)
public class WebLoginTest {

    /** Signs the marked account in with its password and gives the web login page it was sent to. */
    private static WebLoginFragment notificationPage(AddAccountActivity activity) {
        Account account = addAccount("50001", "secret-5", null);
        // The need_notification flag is what sends this account's password sign-in to the web page
        // instead of finishing it directly.
        accounts().setUserData(account, "need_notification", "true");
        signIn(activity, "50001", "secret-5");
        // The password sign-in completes asynchronously, so the fragment is awaited before it is
        // cast.
        await(() -> screen(activity) instanceof WebLoginFragment);
        WebLoginFragment web = (WebLoginFragment) screen(activity);
        assertTrue(shadowOf(web.webView).getLastLoadedUrl().startsWith("https://account.example/pass/notification?user=50001"));
        return web;
    }

    @Test
    public void theAccountThePageHandsOverIsSavedAndSignedIn() {
        AddAccountActivity activity = openSignIn().get();
        WebLoginFragment web = notificationPage(activity);

        // The intercepted sts redirect carries userId, passToken and a serviceToken for sid
        // passportapi; the asserts below find each of them stored on the account.
        assertTrue(shadowOf(web.webView).getWebViewClient().shouldOverrideUrlLoading(web.webView,
                "https://account.example/sts?userId=50001&passToken=pt-5&sid=passportapi&serviceToken=st-5&security=sec-5"));

        assertEquals("50001", signedIn(activity));
        Account account = new Account("50001", "com.xiaomi");
        assertEquals("pt-5", accounts().getUserData(account, "passToken"));
        // The serviceToken is stored as the auth token whose type is the sid from the same URL.
        assertEquals("st-5", accounts().peekAuthToken(account, "passportapi"));
    }

    @Test
    public void backOnThePageReturnsToThePasswordLogin() {
        AddAccountActivity activity = openSignIn().get();
        WebLoginFragment web = notificationPage(activity);

        // Back on the page is consumed, so onKeyDown returns true; the screen swaps back to
        // LoginFragment and the activity does not finish.
        assertTrue(web.webView.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));

        assertTrue(screen(activity) instanceof LoginFragment);
        assertFalse(activity.isFinishing());
    }
}
