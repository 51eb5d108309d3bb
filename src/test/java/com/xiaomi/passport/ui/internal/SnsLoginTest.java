/*
 * Drives SNS sign-in from the sign-in screen under Robolectric. tap clicks the provider's tagged
 * button and captures the activity it started for a result. answerFromWeibo then runs that
 * SnsAuthActivity, feeds its WebView client a redirect carrying the code, and hands the auth
 * activity's result back to the sign-in screen. Each test seeds accounts through
 * PassportTestSupport with user data keyed by the provider's app id, and the tests rely on that
 * data to tie the provider's answer to an account. signedIn then reports which account the screen
 * returned.
 */
package com.xiaomi.passport.ui.internal;

import static com.xiaomi.passport.ui.internal.PassportTestSupport.accounts;
import static com.xiaomi.passport.ui.internal.PassportTestSupport.addAccount;
import static com.xiaomi.passport.ui.internal.PassportTestSupport.await;
import static com.xiaomi.passport.ui.internal.PassportTestSupport.openSignIn;
import static com.xiaomi.passport.ui.internal.PassportTestSupport.screen;
import static com.xiaomi.passport.ui.internal.PassportTestSupport.signedIn;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.ViewGroup;
import android.webkit.CookieManager;
import android.webkit.WebView;

import com.xiaomi.passport.ui.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

/**
 * SNS login from the sign-in screen's buttons: Weibo through SnsAuthActivity (signed in, or the bind
 * page for an unbound user), and QQ through the QQ app's answer.
 */
@RunWith(RobolectricTestRunner.class)
public class SnsLoginTest {

    /** Taps the provider's button and gives the screen it started for a result. */
    private static ShadowActivity.IntentForResult tap(AddAccountActivity activity, String provider) {
        // The button is found by tag inside passport_sns_buttons, so the provider string must
        // equal the tag the screen gave that button.
        activity.findViewById(R.id.passport_sns_buttons).findViewWithTag(provider).performClick();
        // getNextStartedActivityForResult consumes the recorded start, so each call returns the
        // next start, or null if the click started none.
        return shadowOf(activity).getNextStartedActivityForResult();
    }

    /** Weibo's authorize page in SnsAuthActivity redirects with the code, which goes back to the screen. */
    private static void answerFromWeibo(AddAccountActivity activity, String code) {
        ShadowActivity.IntentForResult started = tap(activity, SnsProvider.Companion.getWeibo());
        // setup takes SnsAuthActivity through create, start and resume with the exact intent the
        // sign-in screen sent, so that intent's extras pick the provider.
        SnsAuthActivity auth = Robolectric.buildActivity(SnsAuthActivity.class, started.intent).setup().get();
        // The WebView is taken as the first child of the content frame, which holds only while the
        // activity sets it as its content view.
        WebView page = (WebView) ((ViewGroup) auth.findViewById(android.R.id.content)).getChildAt(0);
        assertTrue(shadowOf(page).getLastLoadedUrl().startsWith("https://api.weibo.com/oauth2/authorize?"));
        // Calls the client's shouldOverrideUrlLoading directly, as the WebView would on Weibo's
        // redirect; true means the activity handled the URL itself rather than loading it.
        assertTrue(shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page,
                "https://account.example/pass/sns/login/load?code=" + code));
        // Handling the code redirect finishes the auth activity, and its result code and intent
        // are read right after.
        assertTrue(auth.isFinishing());
        // Robolectric delivers no result from one activity to another on its own, so the auth
        // activity's result is passed to the sign-in screen by hand.
        shadowOf(activity).receiveResult(started.intent, shadowOf(auth).getResultCode(), shadowOf(auth).getResultIntent());
        // Idling the main looper runs the work the result posted, so the sign-in has moved on
        // before the caller asserts.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void weiboSignsInTheAccountBoundToItsUser() {
        Account account = addAccount("40001", "secret-1", null);
        // Binds account 40001 to the Weibo user through user data keyed by the Weibo app id; the
        // code given below is this same user id.
        accounts().setUserData(account, "sns_YOUR_WEIBO_APP_ID", "weibo-user-1");
        AddAccountActivity activity = openSignIn().get();

        answerFromWeibo(activity, "weibo-user-1");
        assertEquals("40001", signedIn(activity));
    }

    @Test
    public void unboundWeiboUserGetsTheBindPageWhoseAccountIsSaved() {
        AddAccountActivity activity = openSignIn().get();

        // No account carries weibo-user-2, so this sign-in is expected to end on the bind page
        // instead.
        answerFromWeibo(activity, "weibo-user-2");
        await(() -> screen(activity) instanceof SnsBindFragment);
        assertFalse(SnsLoginTask.Companion.hasBindParameter());
        WebView page = ((SnsBindFragment) screen(activity)).getMWebView();
        String bindUrl = shadowOf(page).getLastLoadedUrl();
        assertTrue(bindUrl, bindUrl.startsWith("https://account.example/pass/sns/bind?appid=YOUR_WEIBO_APP_ID"));
        // The bind page gets the SNS identity through cookies set for its URL: a sns_token_ph
        // entry and the provider user id under sns_weixin_openId.
        String cookies = CookieManager.getInstance().getCookie(bindUrl);
        assertTrue(cookies, cookies.contains("sns_token_ph="));
        assertTrue(cookies, cookies.contains("sns_weixin_openId=weibo-user-2"));

        // The bind page hands the bound account back: it is saved and the screen reports it.
        assertTrue(shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page,
                "https://account.example/pass/sns/bind/done?userId=40002&passToken=pt-2"));
        assertEquals("40002", signedIn(activity));
        // The pass token from the done URL is stored as user data on the new account of type
        // com.xiaomi.
        assertEquals("pt-2", accounts().getUserData(new Account("40002", "com.xiaomi"), "passToken"));
    }

    @Test
    public void qqCancelLeavesTheScreenAndItsAccessTokenSignsIn() {
        Account account = addAccount("40003", "secret-3", null);
        accounts().setUserData(account, "sns_YOUR_QQ_APP_ID", "qq-token-3");
        AddAccountActivity activity = openSignIn().get();

        ShadowActivity.IntentForResult started = tap(activity, SnsProvider.Companion.getQq());
        // The request to the QQ app carries the qq_application_id resource as client_id.
        assertEquals(activity.getString(R.string.qq_application_id), started.intent.getStringExtra("client_id"));
        // A cancelled result with no data must leave the sign-in screen open on LoginFragment, so
        // a second tap can retry.
        shadowOf(activity).receiveResult(started.intent, Activity.RESULT_CANCELED, null);
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(activity.isFinishing());
        assertTrue(screen(activity) instanceof LoginFragment);

        started = tap(activity, SnsProvider.Companion.getQq());
        // The access_token here equals the user data stored on 40003, and that match is what ties
        // the answer to that account.
        shadowOf(activity).receiveResult(started.intent, Activity.RESULT_OK,
                new Intent().putExtra("openid", "qq-user-3").putExtra("access_token", "qq-token-3"));
        assertEquals("40003", signedIn(activity));
    }
}
