/*
 * Each test seeds an account, drives the sign-in screen through the shared helpers, and then
 * checks both the name the activity returned and what the login wrote to the account: the
 * "passToken" user data and the auth tokens. The first test then runs LoginJsBridge against a
 * WebView and reads the javascript callback loaded into the page. The second test reads the
 * account's "captcha" user data to type the code the screen asks for.
 */
package com.xiaomi.passport.ui.internal;

import static com.xiaomi.passport.ui.internal.PassportTestSupport.accounts;
import static com.xiaomi.passport.ui.internal.PassportTestSupport.addAccount;
import static com.xiaomi.passport.ui.internal.PassportTestSupport.await;
import static com.xiaomi.passport.ui.internal.PassportTestSupport.click;
import static com.xiaomi.passport.ui.internal.PassportTestSupport.openSignIn;
import static com.xiaomi.passport.ui.internal.PassportTestSupport.signIn;
import static com.xiaomi.passport.ui.internal.PassportTestSupport.signedIn;
import static com.xiaomi.passport.ui.internal.PassportTestSupport.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.app.Application;
import android.view.View;
import android.webkit.WebView;

import com.lanmera.jsbridge.LoginJsBridge;
import com.mi.crazygame.usercenter.login.core.LoginManager;
import com.xiaomi.passport.ui.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/**
 * Password login on the sign-in screen (LoginFragment, LoginPresenter, AccountLoginHandler), and the
 * page's account login with the account signed in there.
 */
@RunWith(RobolectricTestRunner.class)
public class PasswordLoginTest {

    /**
     * A password login after recreate() must still reach the account and store its tokens.
     */
    @Test
    public void rightPasswordSignsInAfterARecreationAndThePagesAccountLoginGetsAToken() {
        // No phone is given, so only the user id "10001" identifies the account.
        Account account = addAccount("10001", "secret-1", null);
        // A configuration change re-creates the screen; its login still has a presenter.
        AddAccountActivity activity = openSignIn().recreate().get();

        signIn(activity, "10001", "secret-1");
        assertEquals("10001", signedIn(activity));
        // A successful login stores the pass token as user data on the account.
        assertNotNull(accounts().getUserData(account, "passToken"));
        assertNotNull(accounts().peekAuthToken(account, "passportapi"));

        // The page's loginSSO asks for the app's sid: a token is issued from the pass token.
        Application app = RuntimeEnvironment.getApplication();
        // LoginManager is set up with the application before the bridge asks it for a login.
        LoginManager.getInstance().init(app);
        WebView page = new WebView(app);
        LoginJsBridge bridge = new LoginJsBridge();
        // Attaching the page makes the bridge load its result into this WebView.
        bridge.attachView(page);
        bridge.loginSSO();
        // The result reaches the page through a loaded URL, so the test waits for any URL.
        await(() -> shadowOf(page).getLastLoadedUrl() != null);
        // Read after the callback, so this is the token the page was just given.
        String token = accounts().peekAuthToken(account, "mi_xgame");
        // Only the prefix up to the token is compared; the full URL serves as the failure message.
        assertTrue(shadowOf(page).getLastLoadedUrl(), shadowOf(page).getLastLoadedUrl().startsWith(
                "javascript: notifyLoginResult('{\"code\":\"0\",\"loginType\":\"2\",\"data\":{\"token\":\"" + token + "\","));
        // An invalidated token is followed by a fresh one.
        bridge.onTokenInvalid();
        // The token captured earlier is non-null, so the wait ends only once a different
        // "mi_xgame" token has been stored.
        await(() -> accounts().peekAuthToken(account, "mi_xgame") != null
                && !token.equals(accounts().peekAuthToken(account, "mi_xgame")));
    }

    @Test
    public void wrongPasswordFailsThenTheCaptchaIsAskedAndARetryWithItSignsIn() {
        Account account = addAccount("10002", "secret-2", null);
        AddAccountActivity activity = openSignIn().get();

        signIn(activity, "10002", "wrong");
        // The failure is shown as a toast, so the test waits until one appears.
        await(() -> ShadowToast.getTextOfLatestToast() != null);
        assertTrue(ShadowToast.getTextOfLatestToast().contains("wrong user id or password"));
        // A failed login leaves the screen open and stores no pass token.
        assertFalse(activity.isFinishing());
        assertEquals(null, accounts().getUserData(account, "passToken"));

        // The right password now meets the captcha demand: CaptchaException brings the captcha.
        signIn(activity, "10002", "secret-2");
        // The view is fetched once; await then polls its visibility.
        View captchaImage = activity.findViewById(R.id.passport_captcha_image);
        await(() -> captchaImage.getVisibility() == View.VISIBLE);
        assertFalse(activity.isFinishing());

        // The account's "captcha" user data supplies the code the screen expects.
        type(activity, R.id.passport_captcha_code, accounts().getUserData(account, "captcha"));
        // A plain click, so the user id and password typed by the last signIn stay in their
        // fields.
        click(activity, R.id.passport_login_button);
        assertEquals("10002", signedIn(activity));
        assertNotNull(accounts().getUserData(account, "passToken"));
    }
}
