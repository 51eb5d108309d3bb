/*
 * Tests how PushManager gets and sends its registration id. init gets a 32-character id. A login
 * posts it with the user id to register/push once. A logout posts an empty id with the bearer
 * token. Missing permissions route the request through PermissionActivity first. setUp points
 * XMHttpService at a MockWebServer, initialises LoginManager and grants both permissions. tearDown
 * clears PushManager's static regId, LoginManager's initialized flag and the user, since all three
 * outlive a test. Network calls run off the main thread, so the helpers alternate main-looper
 * idles with short sleeps until the server has the expected requests.
 */
package com.mi.crazygame.push;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;

import com.mi.crazygame.usercenter.login.core.LoginManager;
import com.mi.crazygame.usercenter.user.UserManager;
import com.xiaomi.d.network.SpUtil;
import com.xiaomi.xmnetworklib.XMHttpService;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import java.lang.reflect.Field;
import java.util.concurrent.TimeUnit;

import okhttp3.HttpUrl;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

@RunWith(RobolectricTestRunner.class)
public class PushManagerTest {
    /**
     * Login answer with user id 7001 and api token "tok". The logout test expects that token as
     * "Bearer tok".
     */
    private static final String USER = "{\"userInfo\":{\"userid\":\"7001\",\"nickname\":\"n\"},"
            + "\"apiToken\":\"tok\",\"gameToken\":\"g\"}";
    /**
     * The permissions push asks for, in the order the permission tests expect. Tests grant or deny
     * both together.
     */
    private static final String[] PERMISSIONS =
            {Manifest.permission.READ_PHONE_STATE, Manifest.permission.WRITE_EXTERNAL_STORAGE};
    private Application app;
    private MockWebServer server;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        server = new MockWebServer();
        server.start();
        XMHttpService.getInstance(app).init(app, server.url("/").toString());
        LoginManager.getInstance().init(app);
        shadowOf(app).grantPermissions(PERMISSIONS);
    }

    @After
    public void tearDown() throws Exception {
        server.shutdown();
        // regId is static on PushManager, so the target passed is null.
        setField(PushManager.class, null, "regId", null);
        setField(LoginManager.class, LoginManager.getInstance(), "initialized", false);
        UserManager.getInstance().setLoginInfo(null, null, null);
    }

    @Test
    public void initGetsRegIdAndPostsNothingWithoutUser() throws Exception {
        PushManager.init(app);
        shadowOf(Looper.getMainLooper()).idle();
        String regId = regId();
        assertNotNull(regId);
        // The 200 ms sleep gives any request time to reach the server, and a count of 0 shows
        // nothing is posted without a logged-in user.
        assertEquals(32, regId.length());
        Thread.sleep(200);
        assertEquals(0, server.getRequestCount());
    }

    @Test
    public void loginPostsRegIdAndUserIdOnce() throws Exception {
        // One queued answer for the single register post this test expects.
        server.enqueue(new MockResponse().setBody("{\"code\":200,\"msg\":\"ok\"}"));
        PushManager.init(app);
        shadowOf(Looper.getMainLooper()).idle();
        LoginManager.getInstance().onLoginSuccess(USER, false);
        HttpUrl form = takeForm("register/push", 1);
        assertEquals(regId(), form.queryParameter("regid"));
        assertEquals("7001", form.queryParameter("userId"));

        // the same token and reg id are not posted again once the server has them
        for (int i = 0; i < 100 && SpUtil.getString(app, "key_regid_hash", "").isEmpty(); i++) {
            awaitMain();
        }
        // The loop above waits up to 100 rounds of idle plus 20 ms for key_regid_hash to be stored
        // after the successful post. Registering again then sends nothing, so the count stays at
        // 1.
        PushManager.registerRegIdToServer(app);
        Thread.sleep(200);
        assertEquals(1, server.getRequestCount());
    }

    @Test
    public void logoutWithdrawsRegIdWithBearerToken() throws Exception {
        server.enqueue(new MockResponse().setBody("{\"code\":200,\"msg\":\"ok\"}"));
        // Two answers, one for the post at login and one for the post at logout.
        server.enqueue(new MockResponse().setBody("{\"code\":200,\"msg\":\"ok\"}"));
        PushManager.init(app);
        shadowOf(Looper.getMainLooper()).idle();
        LoginManager.getInstance().onLoginSuccess(USER, false);
        takeForm("register/push", 1);
        LoginManager.getInstance().logout();
        // A count of 2 waits until the second request has arrived. takeRequest returns requests in
        // arrival order, so the first take got the login post and this one gets the logout post.
        HttpUrl form = takeForm("register/push", 2);
        // The withdrawal posts an empty regid with the same userId, and the token travels as an
        // Authorization form field.
        assertEquals("", form.queryParameter("regid"));
        assertEquals("7001", form.queryParameter("userId"));
        assertEquals("Bearer tok", form.queryParameter("Authorization"));
    }

    @Test
    public void withoutPermissionsPushAsksForThemAndRegistersOnceOneIsGranted() throws Exception {
        // With both permissions denied, init starts PermissionActivity instead of fetching an id.
        shadowOf(app).denyPermissions(PERMISSIONS);
        PushManager.init(app);
        PermissionActivity denied = askedForPermissions();
        // When both are denied the activity finishes and no id is fetched.
        denied.onRequestPermissionsResult(1, PERMISSIONS,
                new int[]{PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_DENIED});
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(denied.isFinishing());
        assertNull(regId());

        // Asking again and granting only storage is enough for an id to be fetched.
        PushManager.initMiPush(app);
        PermissionActivity granted = askedForPermissions();
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        granted.onRequestPermissionsResult(1, PERMISSIONS,
                new int[]{PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_GRANTED});
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(granted.isFinishing());
        assertNotNull(regId());
    }

    @Test
    public void permissionsGrantedBeforeThePromptOpensRegisterAndCloseIt() throws Exception {
        shadowOf(app).denyPermissions(PERMISSIONS);
        PushManager.init(app);
        shadowOf(Looper.getMainLooper()).idle();
        Intent intent = shadowOf(app).getNextStartedActivity();
        // Granting before PermissionActivity is created makes it skip the request, then finish and
        // fetch the id.
        shadowOf(app).grantPermissions(PERMISSIONS);
        PermissionActivity activity = Robolectric.buildActivity(PermissionActivity.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(shadowOf(activity).getLastRequestedPermission());
        assertTrue(activity.isFinishing());
        assertNotNull(regId());
    }

    /** The receiver started PermissionActivity with push's permissions, and it asked for them. */
    private PermissionActivity askedForPermissions() {
        shadowOf(Looper.getMainLooper()).idle();
        Intent intent = shadowOf(app).getNextStartedActivity();
        // The permissions extra must equal PERMISSIONS. The activity must ask with request code 1,
        // the code the tests answer with.
        assertArrayEquals(PERMISSIONS, intent.getStringArrayExtra("permissions"));
        PermissionActivity activity = Robolectric.buildActivity(PermissionActivity.class, intent).setup().get();
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        assertEquals(1, request.requestCode);
        assertArrayEquals(PERMISSIONS, request.requestedPermissions);
        return activity;
    }

    /**
     * Waits up to 100 rounds for count requests, then takes the next recorded one within 5 s and
     * checks its path. The form body is parsed as a query string on a dummy URL, so a body
     * "regid=ab&userId=7001" gives queryParameter("userId") = "7001".
     */
    private HttpUrl takeForm(String path, int count) throws Exception {
        for (int i = 0; i < 100 && server.getRequestCount() < count; i++) {
            awaitMain();
        }
        RecordedRequest request = server.takeRequest(5, TimeUnit.SECONDS);
        assertNotNull(request);
        assertEquals("/" + path, request.getPath());
        return HttpUrl.get("http://x/?" + request.getBody().readUtf8());
    }

    private void awaitMain() throws InterruptedException {
        shadowOf(Looper.getMainLooper()).idle();
        // The sleep lets the network thread move on between idles. 100 rounds give about 2 s plus
        // idle time.
        Thread.sleep(20);
    }

    private static String regId() throws Exception {
        // Reads the private static field through reflection, with null as the target.
        Field f = PushManager.class.getDeclaredField("regId");
        f.setAccessible(true);
        return (String) f.get(null);
    }

    private static void setField(Class<?> c, Object target, String name, Object value) throws Exception {
        Field f = c.getDeclaredField(name);
        f.setAccessible(true);
        f.set(target, value);
    }
}
