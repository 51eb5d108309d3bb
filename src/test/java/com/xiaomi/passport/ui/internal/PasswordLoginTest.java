package com.xiaomi.passport.ui.internal;

import static com.xiaomi.passport.ui.internal.PassportTestSupport.accounts;
import static com.xiaomi.passport.ui.internal.PassportTestSupport.addAccount;
import static com.xiaomi.passport.ui.internal.PassportTestSupport.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.view.View;
import android.widget.EditText;

import com.xiaomi.passport.ui.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** Password login in AddAccountActivity, through LoginFragment, LoginPresenter and AccountLoginHandler. */
@RunWith(RobolectricTestRunner.class)
public class PasswordLoginTest {

    private static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    static void signIn(Activity activity, String userId, String password) {
        type(activity, R.id.passport_user_id, userId);
        type(activity, R.id.passport_password, password);
        activity.findViewById(R.id.passport_login_button).performClick();
    }

    @Test
    public void rightPasswordSavesTheAccountAndEndsTheScreen() {
        Account account = addAccount("10001", "secret-1", null);
        AddAccountActivity activity = Robolectric.setupActivity(AddAccountActivity.class);

        signIn(activity, "10001", "secret-1");
        await(activity::isFinishing);

        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        assertEquals("10001", shadowOf(activity).getResultIntent().getStringExtra(AccountManager.KEY_ACCOUNT_NAME));
        assertNotNull(accounts().getUserData(account, "passToken"));
        assertNotNull(accounts().peekAuthToken(account, "passportapi"));
    }

    @Test
    public void wrongPasswordFailsThenTheCaptchaIsAskedAndARetryWithItSignsIn() {
        Account account = addAccount("10002", "secret-2", null);
        AddAccountActivity activity = Robolectric.setupActivity(AddAccountActivity.class);

        signIn(activity, "10002", "wrong");
        await(() -> ShadowToast.getTextOfLatestToast() != null);
        assertTrue(ShadowToast.getTextOfLatestToast().contains("wrong user id or password"));
        assertFalse(activity.isFinishing());
        assertEquals(null, accounts().getUserData(account, "passToken"));

        // The right password now meets the captcha demand: CaptchaException brings the captcha.
        signIn(activity, "10002", "secret-2");
        View captchaImage = activity.findViewById(R.id.passport_captcha_image);
        await(() -> captchaImage.getVisibility() == View.VISIBLE);
        assertFalse(activity.isFinishing());

        type(activity, R.id.passport_captcha_code, accounts().getUserData(account, "captcha"));
        activity.findViewById(R.id.passport_login_button).performClick();
        await(activity::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        assertNotNull(accounts().getUserData(account, "passToken"));
    }
}
