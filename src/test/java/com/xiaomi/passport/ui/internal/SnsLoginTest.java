package com.xiaomi.passport.ui.internal;

import static com.xiaomi.passport.ui.internal.PassportTestSupport.accounts;
import static com.xiaomi.passport.ui.internal.PassportTestSupport.addAccount;
import static com.xiaomi.passport.ui.internal.PassportTestSupport.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.view.ViewGroup;
import android.webkit.CookieManager;
import android.webkit.WebView;

import com.xiaomi.accountsdk.account.data.AccountInfo;
import com.xiaomi.passport.snscorelib.internal.entity.SNSBindParameter;
import com.xiaomi.passport.snscorelib.internal.request.SNSRequest;
import com.xiaomi.passport.ui.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import java.util.concurrent.atomic.AtomicReference;

import kotlin.Unit;

/** SNS login: Weibo through SnsAuthActivity, the bind page after a bind demand, and QQ. */
@RunWith(RobolectricTestRunner.class)
public class SnsLoginTest {

    @After
    public void tearDown() {
        SnsLoginTask.Companion.clearBindParameter();
        SnsLoginTask.Companion.clearCredential();
    }

    /** Signs in with the credential the task built; the outcome is the account or the error. */
    private static Object login(SnsLoginTask task, Activity host) {
        AtomicReference<Object> outcome = new AtomicReference<>();
        task.login(host, SnsLoginTask.Companion.getCredential()).subscribe(account -> {
            outcome.set(account);
            return Unit.INSTANCE;
        }, error -> {
            outcome.set(error);
            return Unit.INSTANCE;
        });
        await(() -> outcome.get() != null);
        return outcome.get();
    }

    @Test
    public void weiboCodeFromSnsAuthActivitySignsInTheBoundAccount() {
        Account account = addAccount("40001", "secret-1", null);
        accounts().setUserData(account, "sns_YOUR_WEIBO_APP_ID", "weibo-user-1");
        Activity host = Robolectric.setupActivity(Activity.class);
        WeiboLoginProvider weibo = (WeiboLoginProvider) LoginRegistry.instance.createHandler(SnsProvider.Companion.getWeibo());

        weibo.startLogin(host, "passportapi");
        ShadowActivity.IntentForResult started = shadowOf(host).getNextStartedActivityForResult();
        assertEquals(weibo.getRequestCode(), started.requestCode);
        SnsAuthActivity auth = Robolectric.buildActivity(SnsAuthActivity.class, started.intent).setup().get();
        WebView page = (WebView) ((ViewGroup) auth.findViewById(android.R.id.content)).getChildAt(0);
        assertEquals(started.intent.getStringExtra("url"), shadowOf(page).getLastLoadedUrl());
        assertTrue(shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, weibo.getRedirectUrl() + "?code=weibo-user-1"));
        assertTrue(auth.isFinishing());

        weibo.onActivityResult(host, started.requestCode, shadowOf(auth).getResultCode(), shadowOf(auth).getResultIntent());
        SnsAuthCodeCredential credential = (SnsAuthCodeCredential) SnsLoginTask.Companion.getCredential();
        assertEquals("weibo-user-1", credential.getCode());
        assertEquals("40001", ((AccountInfo) login(weibo, host)).userId);
    }

    @Test
    public void bindDemandLeadsToTheBindPageAfterTheNextLogin() {
        Account account = addAccount("40002", "secret-2", null);
        Activity host = Robolectric.setupActivity(Activity.class);
        WeiboLoginProvider weibo = new WeiboLoginProvider();
        weibo.startLogin(host, "passportapi");
        weibo.onActivityResult(host, weibo.getRequestCode(), Activity.RESULT_OK, new Intent().putExtra("code", "weibo-user-2"));

        Object outcome = login(weibo, host);
        assertTrue(outcome instanceof SNSRequest.BindRequiredException);
        SNSBindParameter parameter = ((SNSRequest.BindRequiredException) outcome).getSnsBindParameter();
        assertTrue(SnsLoginTask.Companion.hasBindParameter());

        // The password login that follows ends in SnsBindException, which opens the bind page.
        AddAccountActivity activity = Robolectric.setupActivity(AddAccountActivity.class);
        PasswordLoginTest.signIn(activity, "40002", "secret-2");
        await(() -> activity.getSupportFragmentManager().findFragmentById(android.R.id.content) instanceof SnsBindFragment);
        assertFalse(SnsLoginTask.Companion.hasBindParameter());
        SnsBindFragment bind = (SnsBindFragment) activity.getSupportFragmentManager().findFragmentById(android.R.id.content);
        WebView page = bind.getMWebView();
        assertEquals(parameter.bindUrl, shadowOf(page).getLastLoadedUrl());
        String cookies = CookieManager.getInstance().getCookie(parameter.bindUrl);
        assertTrue(cookies, cookies.contains("sns_token_ph=" + parameter.snsTokenPh));
        assertTrue(cookies, cookies.contains("sns_weixin_openId=weibo-user-2"));

        // The bind page hands the account back; the screen reports it.
        assertTrue(shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page,
                "https://account.example/pass/sns/bind/done?userId=40002&passToken=pt-2"));
        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
    }

    @Test
    public void qqSignInStartsTheQqLoginAndPassesItsResultOn() {
        Activity host = Robolectric.setupActivity(Activity.class);
        QqSignIn qq = (QqSignIn) LoginRegistry.instance.createHandler(SnsProvider.Companion.getQq());

        qq.startLogin(host, "passportapi");
        ShadowActivity.IntentForResult started = shadowOf(host).getNextStartedActivityForResult();
        assertEquals(qq.getRequestCode(), started.requestCode);
        assertEquals(host.getString(R.string.qq_application_id), started.intent.getStringExtra("client_id"));

        qq.onActivityResult(host, started.requestCode, Activity.RESULT_OK,
                new Intent().putExtra("openid", "qq-user-3").putExtra("access_token", "qq-token-3"));
        assertEquals("qq-user-3", host.getSharedPreferences("tencent_session", 0).getString("openid", null));
        assertEquals("qq-token-3", host.getSharedPreferences("tencent_session", 0).getString("access_token", null));
    }
}
