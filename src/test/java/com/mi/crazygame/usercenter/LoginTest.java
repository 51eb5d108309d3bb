/*
 * Each test drives one login path end to end against a MockWebServer. Its dispatcher answers by
 * path from the answers map and records every answered request in requests, so tests queue answers
 * with answer() and read requests back in order. Results reach the page as javascript: URLs loaded
 * into a plain WebView attached to the bridge, and lastJs reads them back. HTTP answers arrive on
 * other threads, so await loops idle the main looper with short sleeps until a toast or script
 * appears. setUp restarts LoginManager and clears the user, and tearDown stops StatManager's work
 * thread and shuts the server.
 */
package com.mi.crazygame.usercenter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.Signature;
import android.os.Bundle;
import android.os.HandlerThread;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;

import com.lanmera.jsbridge.LoginJsBridge;
import com.mi.crazygame.home.HomeActivity;
import com.mi.crazygame.usercenter.login.core.LoginManager;
import com.mi.crazygame.usercenter.login.third.wx.WxLoginResultActivity;
import com.mi.crazygame.usercenter.login.ui.LoginActivity;
import com.mi.crazygame.usercenter.user.UserManager;
import com.mi.xgame.R;
import com.tencent.mm.opensdk.channel.MMessageActV2;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.xiaomi.d.toast.ToastUtil;
import com.xiaomi.statistic.StatisticManager;
import com.xiaomi.statistic.sdk.StatConfig;
import com.xiaomi.statistic.sdk.StatManager;
import com.xiaomi.statistic.sdk.storage.StatDatabaseHelper;
import com.xiaomi.statistic.upload.HttpStatUploader;
import com.xiaomi.xmnetworklib.XMHttpService;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.List;
import java.util.Map;
import java.util.Queue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;
import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

/**
 * The login jobs: phone login screen, WeChat login, account login and the page's own login, each
 * through LoginJsBridge / LoginActivity with LoginManager set up as CrazyGameApplication.initLogin
 * does and XMHttpService pointed at a MockWebServer.
 */
@RunWith(RobolectricTestRunner.class)
public class LoginTest {

    /**
     * A successful login answer: code 200, a numeric userid of 1234567890, api token A1 and game
     * token G1. The tests expect the id back as the string "1234567890" with no digit lost.
     */
    private static final String USER =
            "{\"code\":200,\"msg\":\"ok\",\"data\":{\"userInfo\":{\"userid\":1234567890,\"nickname\":\"Nick\","
                    + "\"headimgurl\":\"h.png\"},\"apiToken\":\"A1\",\"gameToken\":\"G1\"}}";

    private Application app;
    private MockWebServer server;
    private WebView webView;
    private LoginJsBridge bridge;
    /**
     * A first-in, first-out list of answers for each path. Concurrent collections are used because
     * the dispatcher runs on the server's threads while tests add to them.
     */
    private final Map<String, Queue<MockResponse>> answers = new ConcurrentHashMap<>();
    /**
     * Only requests that got a queued answer land here. 404s, such as statistics posts, never
     * appear, so a poll sees login requests alone.
     */
    private final BlockingQueue<RecordedRequest> requests = new LinkedBlockingQueue<>();

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        server = new MockWebServer();
        // Answers by path (statistics may post to the same server); login requests are kept in order.
        server.setDispatcher(new Dispatcher() {
            @Override
            public MockResponse dispatch(RecordedRequest request) {
                // Keyed by encoded path without the query, so "/login/verification/push?phone=…"
                // matches the answer queued for "/login/verification/push".
                Queue<MockResponse> queue = answers.get(request.getRequestUrl().encodedPath());
                if (queue == null || queue.isEmpty()) {
                    return new MockResponse().setResponseCode(404);
                }
                // The request is recorded before its answer is returned, so a test polling
                // requests sees it no later than the client gets the response.
                requests.add(request);
                return queue.poll();
            }
        });
        server.start();
        XMHttpService.getInstance(app).init(app, server.url("/").toString());
        ToastUtil.setApplication(app);
        StatManager.getInstance(app).setConfig(new StatConfig.StatConfigBuilder()
                .setUploader(new HttpStatUploader(app, XMHttpService.getInstance(app))).build());
        // LoginManager is a process singleton that keeps its first Application: start it afresh.
        setField(LoginManager.getInstance(), "initialized", false);
        // Tests queue answers under these paths. The WeChat token test checks that the credentials
        // set here reach the token request.
        LoginManager.getInstance().init(app)
                .setAppCredentials(app.getString(R.string.weChat_appId), app.getString(R.string.weChat_secret))
                .setPhonePaths("login/phone", "login/verification/push")
                .setWxLoginPath("login/login");
        // Clears any user a previous test signed in, so getUserId starts empty.
        UserManager.getInstance().setLoginInfo(null, null, null);
        webView = new WebView(app);
        bridge = new LoginJsBridge();
        // The bridge loads its JavaScript results into this WebView, and lastJs reads them back.
        bridge.attachView(webView);
    }

    @After
    public void tearDown() throws Exception {
        // The screens send statistics through the process-wide StatManager: end its work thread so
        // no upload from these tests is left running into another test's server.
        StatManager stats = ReflectionHelpers.getStaticField(StatManager.class, "instance");
        // Null when no statistics manager was created during the test.
        if (stats != null) {
            ((HandlerThread) ReflectionHelpers.getField(stats, "workThread")).quitSafely();
            ReflectionHelpers.setStaticField(StatManager.class, "instance", null);
            ReflectionHelpers.setStaticField(StatDatabaseHelper.class, "instance", null);
        }
        server.shutdown();
    }

    // ---- phone login screen ----

    @Test
    public void phoneNumberRulesAndCodeRequest() throws Exception {
        LoginActivity activity = openLoginScreen();
        EditText phone = activity.findViewById(R.id.input_phone);
        TextView getCode = activity.findViewById(R.id.get_verification);

        // Ten digits keep the button disabled. An empty field toasts the ask-for-number text.
        // Eleven digits starting "12" enable the button, but the click toasts the right-number
        // text and nothing is sent.
        phone.setText("1381234567");
        assertFalse(getCode.isEnabled());
        phone.setText("");
        getCode.performClick();
        assertEquals(app.getString(R.string.string_utils_input_phone_num), ShadowToast.getTextOfLatestToast());
        phone.setText("12345678901");
        assertTrue(getCode.isEnabled());
        getCode.performClick();
        assertEquals(app.getString(R.string.string_utils_input_right_phone_num), ShadowToast.getTextOfLatestToast());
        assertTrue(requests.isEmpty());

        // The server answers code -1. Its msg is toasted, and the countdown still starts, showing
        // 59 followed by the can-send-again text with the button disabled.
        answer("/login/verification/push", json("{\"code\":-1,\"msg\":\"too often\"}"));
        phone.setText("13812345678");
        getCode.performClick();
        RecordedRequest request = requests.poll(5, TimeUnit.SECONDS);
        assertEquals("/login/verification/push?phone=13812345678", request.getPath());
        awaitToast("too often");
        assertEquals("59" + app.getString(R.string.can_send_again_text), getCode.getText().toString());
        assertFalse(getCode.isEnabled());

        // 61 s of looper time runs the countdown out, restoring the send-again text and enabling
        // the button.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(61));
        assertEquals(app.getString(R.string.send_again_text), getCode.getText().toString());
        assertTrue(getCode.isEnabled());

        // GET answers are cached by URL: the next request asks for another number.
        answer("/login/verification/push", new MockResponse().setResponseCode(500));
        phone.setText("13912345678");
        getCode.performClick();
        // A 500 answer toasts the generic send-failure text rather than any server message.
        awaitToast(app.getString(R.string.send_verification_code_failure));
    }

    @Test
    public void phoneLoginSavesUserAndTellsThePage() throws Exception {
        LoginActivity activity = openLoginScreen();
        View login = activity.findViewById(R.id.login);
        ((EditText) activity.findViewById(R.id.input_phone)).setText("13812345678");
        EditText code = activity.findViewById(R.id.input_verification);
        // Five digits keep login disabled, and six enable it once a phone number is set.
        code.setText("12345");
        assertFalse(login.isEnabled());
        code.setText("123456");
        assertTrue(login.isEnabled());

        answer("/login/phone", json(USER));
        login.performClick();
        RecordedRequest request = requests.poll(5, TimeUnit.SECONDS);
        HttpUrl url = request.getRequestUrl();
        assertEquals("/login/phone", url.encodedPath());
        assertEquals("13812345678", url.queryParameter("phone"));
        assertEquals("123456", url.queryParameter("verification"));
        // The page is told code 0, loginType 6 and the user data.
        awaitJs("notifyUserInfo('{\"code\":\"0\",\"loginType\":\"6\",\"data\":{");

        assertTrue(activity.isFinishing());
        assertEquals(app.getString(R.string.login_success), ShadowToast.getTextOfLatestToast());
        // The numeric id keeps every digit in the user, statistics and the saved login.
        assertEquals("1234567890", UserManager.getInstance().getUserId());
        assertEquals("A1", UserManager.getInstance().getToken());
        assertEquals("1234567890", StatisticManager.getUserId());
        // The saved login keeps userid as a JSON number, not a quoted string.
        assertTrue(UserManager.getInstance().loadUserInfo(app).contains("\"userid\":1234567890,"));
        assertTrue(UserManager.getInstance().loadUserInfo(app).contains("\"apiToken\":\"A1\""));
    }

    @Test
    public void phoneLoginFailuresToastAndStay() throws Exception {
        LoginActivity activity = openLoginScreen();
        ((EditText) activity.findViewById(R.id.input_phone)).setText("13812345678");
        ((EditText) activity.findViewById(R.id.input_verification)).setText("123456");

        // Code -1 toasts the server's msg. A 500 then toasts login_failure. Either way the screen
        // stays open and nothing is saved.
        answer("/login/phone", json("{\"code\":-1,\"msg\":\"wrong code\"}"));
        activity.findViewById(R.id.login).performClick();
        awaitToast("wrong code");

        answer("/login/phone", new MockResponse().setResponseCode(500));
        ((EditText) activity.findViewById(R.id.input_verification)).setText("654321");
        activity.findViewById(R.id.login).performClick();
        awaitToast(app.getString(R.string.login_failure));
        assertFalse(activity.isFinishing());
        assertEquals("", UserManager.getInstance().loadUserInfo(app));
    }

    @Test
    public void backCancelsAndThePageHearsIt() {
        LoginActivity activity = openLoginScreen();
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
        // Back reports code 2, loginType -1 and the string "null" as data.
        assertEquals("javascript: notifyUserInfo('{\"code\":\"2\",\"loginType\":\"-1\",\"data\":\"null\"}')",
                lastJs());
    }

    // ---- WeChat ----

    @Test
    public void weChatNotInstalled() {
        LoginActivity activity = openLoginScreen();
        // No WeChat package is installed here, so the click only toasts and the screen stays.
        activity.findViewById(R.id.iv_login_vx).performClick();
        assertEquals(app.getString(R.string.no_install_we_chat), ShadowToast.getTextOfLatestToast());
        assertFalse(activity.isFinishing());
    }

    @Test
    public void weChatCancelAnswerEndsTheScreen() throws Exception {
        LoginActivity activity = startWeChatAuth();
        // A cancel answer from WeChat finishes the login screen.
        answerFromWeChat(BaseResp.ErrCode.ERR_USER_CANCEL, null);
        assertTrue(activity.isFinishing());
    }

    @Test
    public void weChatGrantExchangesTokenAndLogsIn() throws Exception {
        LoginActivity activity = startWeChatAuth();
        // WeChat's token server is out of reach here: the handler's client is sent to the local server.
        Object wxLogin = getField(LoginManager.getInstance(), "handler");
        // The interceptor rewrites scheme, host and port to the local server and keeps path and
        // query, so the token call lands on /sns/oauth2/access_token here.
        setField(wxLogin, "httpClient", new OkHttpClient.Builder().addInterceptor(chain -> chain.proceed(
                chain.request().newBuilder().url(chain.request().url().newBuilder()
                        .scheme("http").host(server.getHostName()).port(server.getPort()).build()).build())).build());
        answer("/sns/oauth2/access_token", json("{\"openid\":\"o1\",\"access_token\":\"t1\",\"refresh_token\":\"r1\"}"));
        answer("/login/login", json(USER));

        // The code c0de is expected to be exchanged for token t1 and openid o1, which are then
        // sent to login/login with type 3.
        answerFromWeChat(BaseResp.ErrCode.ERR_OK, "c0de");

        // requests yields them in the order they were answered: the token exchange first, then the
        // login.
        HttpUrl token = requests.poll(5, TimeUnit.SECONDS).getRequestUrl();
        assertEquals("/sns/oauth2/access_token", token.encodedPath());
        assertEquals(app.getString(R.string.weChat_appId), token.queryParameter("appid"));
        assertEquals(app.getString(R.string.weChat_secret), token.queryParameter("secret"));
        assertEquals("c0de", token.queryParameter("code"));
        HttpUrl user = requests.poll(5, TimeUnit.SECONDS).getRequestUrl();
        assertEquals("/login/login", user.encodedPath());
        assertEquals("3", user.queryParameter("type"));
        assertEquals("t1", user.queryParameter("access_token"));
        assertEquals("o1", user.queryParameter("openid"));
        awaitJs("notifyUserInfo('{\"code\":\"0\",\"loginType\":\"3\",\"data\":{");
        assertTrue(activity.isFinishing());
        assertEquals("1234567890", UserManager.getInstance().getUserId());
    }

    @Test
    public void weChatTokenExchangeFailureToastsOnTheMainThread() throws Exception {
        LoginActivity activity = startWeChatAuth();
        // WeChat's token server can't be reached here: WxLogin's own client fails.
        answerFromWeChat(BaseResp.ErrCode.ERR_OK, "c0de");
        // await idles the main looper on every round, so the failure toast is picked up once it is
        // shown there.
        awaitToast(app.getString(R.string.login_failure));
        assertFalse(activity.isFinishing());
    }

    // ---- account login ----

    @Test
    public void accountLoginWithoutSignedInAccount() {
        // With no account on the device, the page is told code 1, loginType 2 and the
        // login_system_account text.
        bridge.loginSSO();
        awaitJs("notifyLoginResult");
        assertEquals("javascript: notifyLoginResult('{\"code\":\"1\",\"loginType\":\"2\",\"data\":\""
                + app.getString(R.string.login_system_account) + "\"}')", lastJs());
    }

    @Test
    public void accountLoginAndTokenRefresh() {
        AccountManager accounts = AccountManager.get(app);
        // Registers the account and an auth token for it. SSO login is expected to answer code 0,
        // loginType 2 and token tok1 first in data.
        Account account = new Account("user", "com.xiaomi");
        shadowOf(accounts).addAccount(account);
        accounts.setAuthToken(account, "mi_xgame", "tok1");

        bridge.loginSSO();
        awaitJs("notifyLoginResult");
        assertTrue(lastJs(), lastJs().startsWith(
                "javascript: notifyLoginResult('{\"code\":\"0\",\"loginType\":\"2\",\"data\":{\"token\":\"tok1\","));

        // onTokenInvalid is expected to drop the stored token. await polls until peekAuthToken
        // returns null.
        bridge.onTokenInvalid();
        await(() -> accounts.peekAuthToken(account, "mi_xgame") == null);
    }

    // ---- the page's own login ----

    @Test
    public void pageLoginAndLogout() {
        Activity page = Robolectric.buildActivity(Activity.class).setup().get();
        bridge.setActivity(page);
        String user = "{\"userInfo\":{\"userid\":\"20002\",\"nickname\":\"N\"},\"apiToken\":\"A2\",\"gameToken\":\"G2\"}";

        // an answer without userInfo signs nobody in
        bridge.onH5LoginSuccess("1", "{\"apiToken\":\"A1\"}");
        assertEquals("", UserManager.getInstance().getUserId());

        // A full answer signs the user in. The test expects a toast, the id in UserManager and
        // statistics, and a loginIn broadcast with key_user_id. Nothing is saved for later starts.
        bridge.onH5LoginSuccess("2", user);
        assertEquals("小米账号登录成功", ShadowToast.getTextOfLatestToast());
        assertEquals("20002", UserManager.getInstance().getUserId());
        assertEquals("20002", StatisticManager.getUserId());
        Intent in = lastBroadcast();
        assertEquals("action.name.loginIn", in.getAction());
        assertEquals("20002", in.getStringExtra("key_user_id"));
        assertEquals("", UserManager.getInstance().loadUserInfo(app));

        // The user is saved here so the logout can be seen clearing it. The loginOut broadcast
        // still carries 20002.
        UserManager.getInstance().saveUserInfo(app, user);
        bridge.onH5LoginOut();
        Intent out = lastBroadcast();
        assertEquals("action.name.loginOut", out.getAction());
        assertEquals("20002", out.getStringExtra("key_user_id"));
        assertEquals("", UserManager.getInstance().loadUserInfo(app));
    }

    @Test
    public void savedUserIsRestoredAtHomeStart() {
        UserManager.getInstance().saveUserInfo(app,
                "{\"userInfo\":{\"userid\":\"30003\"},\"apiToken\":\"A3\",\"gameToken\":\"G3\"}");
        // Building HomeActivity is expected to read the saved login back into UserManager and
        // broadcast loginIn.
        Robolectric.buildActivity(HomeActivity.class).setup();
        assertEquals("30003", UserManager.getInstance().getUserId());
        assertEquals("A3", UserManager.getInstance().getToken());
        assertEquals("action.name.loginIn", lastBroadcast().getAction());
    }

    // ---- helpers ----

    private LoginActivity openLoginScreen() {
        // toLogin starts an implicit intent with this action. The test checks that it resolves to
        // LoginActivity before building that activity from it.
        bridge.toLogin();
        Intent intent = shadowOf(app).getNextStartedActivity();
        assertEquals("com.mi.xgame.usercenter.login", intent.getAction());
        assertEquals(LoginActivity.class.getName(),
                app.getPackageManager().resolveActivity(intent, 0).activityInfo.name);
        return Robolectric.buildActivity(LoginActivity.class, intent).setup().get();
    }

    /** Installs WeChat, taps the WeChat button and checks the auth request went out to it. */
    private LoginActivity startWeChatAuth() throws Exception {
        // The fake WeChat package carries the signature read from the SDK's own field, so the
        // SDK's check at the tap finds a matching package.
        Field cert = Class.forName("com.tencent.mm.opensdk.openapi.WXApiImplComm").getDeclaredField("WX_APP_SIGNATURE");
        cert.setAccessible(true);
        PackageInfo weChat = new PackageInfo();
        weChat.packageName = "com.tencent.mm";
        weChat.signatures = new Signature[] {new Signature((String) cert.get(null))};
        shadowOf(app.getPackageManager()).installPackage(weChat);

        LoginActivity activity = openLoginScreen();
        activity.findViewById(R.id.iv_login_vx).performClick();
        Intent sent = shadowOf(app).getNextStartedActivity();
        assertEquals("com.tencent.mm", sent.getComponent().getPackageName());
        // The intent sent to WeChat carries a SendAuth request with scope snsapi_userinfo.
        assertEquals("snsapi_userinfo", new SendAuth.Req(sent.getExtras()).scope);
        return activity;
    }

    /** Sends WeChat's auth answer the way WeChat does and lets WxLoginResultActivity take it. */
    private void answerFromWeChat(int errCode, String code) {
        // The answer is written into a bundle and sent with MMessageActV2, which starts
        // WXEntryActivity in this app. That entry must resolve to an alias targeting
        // WxLoginResultActivity, which is then created from the same intent.
        SendAuth.Resp resp = new SendAuth.Resp();
        resp.errCode = errCode;
        resp.code = code;
        resp.state = "xiangkan_wechat";
        Bundle bundle = new Bundle();
        resp.toBundle(bundle);
        bundle.putString("wx_token_key", "com.tencent.mm.openapi.token");
        MMessageActV2.Args args = new MMessageActV2.Args();
        args.targetPkgName = app.getPackageName();
        args.content = "weixin://sendresp";
        args.bundle = bundle;
        assertTrue(MMessageActV2.send(app, args));
        Intent answer = shadowOf(app).getNextStartedActivity();
        assertEquals("com.mi.xgame.wxapi.WXEntryActivity", answer.getComponent().getClassName());
        assertEquals(WxLoginResultActivity.class.getName(),
                app.getPackageManager().resolveActivity(answer, 0).activityInfo.targetActivity);
        // Only create() runs, and the idle then runs whatever it posted.
        Robolectric.buildActivity(WxLoginResultActivity.class, answer).create();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private Intent lastBroadcast() {
        List<Intent> sent = shadowOf(app).getBroadcastIntents();
        // Fails with an index error when nothing was broadcast, so callers rely on at least one
        // broadcast.
        return sent.get(sent.size() - 1);
    }

    private String lastJs() {
        // Idles first so any JavaScript the bridge posted to the main thread has been loaded
        // before the URL is read.
        shadowOf(Looper.getMainLooper()).idle();
        return shadowOf(webView).getLastLoadedUrl();
    }

    private void awaitJs(String part) {
        await(() -> lastJs() != null && lastJs().contains(part));
    }

    private void awaitToast(String text) {
        try {
            await(() -> text.equals(ShadowToast.getTextOfLatestToast()));
        } catch (AssertionError e) {
            // When the wait runs out, this reports the expected and actual toast text instead of
            // the bare "condition not reached".
            assertEquals(text, ShadowToast.getTextOfLatestToast());
        }
    }

    /** Runs the main looper until the condition holds (answers arrive from other threads). */
    private static void await(Callable<Boolean> condition) {
        try {
            // Up to 500 rounds of idle plus 10 ms, about 5 s. An exception thrown by the condition
            // fails the test at once.
            for (int i = 0; i < 500; i++) {
                shadowOf(Looper.getMainLooper()).idle();
                if (condition.call()) {
                    return;
                }
                Thread.sleep(10);
            }
        } catch (Exception e) {
            throw new AssertionError(e);
        }
        throw new AssertionError("condition not reached");
    }

    private void answer(String path, MockResponse response) {
        // Answers for a path are served in the order they were added, one per request.
        answers.computeIfAbsent(path, k -> new ConcurrentLinkedQueue<>()).add(response);
    }

    private static MockResponse json(String body) {
        // Sets the JSON content type so the client reads the body as JSON.
        return new MockResponse().setHeader("Content-Type", "application/json").setBody(body);
    }

    private static Object getField(Object target, String name) throws Exception {
        // Uses getDeclaredField on the runtime class, so a field declared only in a superclass is
        // not found. setField below works the same way.
        Field field = target.getClass().getDeclaredField(name);
        field.setAccessible(true);
        return field.get(target);
    }

    private static void setField(Object target, String name, Object value) throws Exception {
        Field field = target.getClass().getDeclaredField(name);
        field.setAccessible(true);
        field.set(target, value);
    }
}
