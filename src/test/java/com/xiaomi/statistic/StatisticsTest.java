/*
 * Exercises the statistics pipeline end to end against a MockWebServer. setUp points XMHttpService
 * at the server, gives StatManager an HttpStatUploader with a merge count of 5, and sets the app
 * id and a logged-out user on StatisticManager. Events go out through sendAsync, idle runs both
 * the main looper and the stat work thread, and decode unpacks each POST's form body into the JSON
 * request object. StatManager, StatDatabaseHelper, ActivityTracker and StatisticManager keep
 * static state, so tearDown stops the work thread and nulls their static fields by reflection.
 * External storage starts unmounted, and the tests show events wait for a device id until
 * mountStorage is called.
 */
package com.xiaomi.statistic;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Environment;
import android.os.HandlerThread;
import android.os.Looper;
import android.util.Base64;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.lanmera.util.DeviceUtils;
import com.mi.crazygame.listener.AppUsageTracker;
import com.xiaomi.lifecycle.ActivityMonitor;
import com.xiaomi.lifecycle.ActivityTracker;
import com.xiaomi.statistic.event.DiyEvent;
import com.xiaomi.statistic.event.PageViewEvent;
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
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowSystemClock;

import java.io.File;
import java.lang.reflect.Field;
import java.time.Duration;

import okhttp3.HttpUrl;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

@RunWith(RobolectricTestRunner.class)
public class StatisticsTest {
    /**
     * Answer the uploader treats as a successful send; the same shape with code 500 counts as a
     * failure, as failedAnswerKeepsEventsForTheStoredFlush shows.
     */
    private static final String OK = "{\"code\":200,\"msg\":\"ok\"}";
    private Application app;
    private MockWebServer server;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        // Reset before each test as well as after, so static state left by an earlier test does
        // not leak in.
        resetStatisticManager();
        server = new MockWebServer();
        server.start();
        // as CrazyGameApplication.initHttp and initStatistics do
        XMHttpService.getInstance(app).init(app, server.url("/").toString());
        HttpStatUploader uploader = new HttpStatUploader(app, XMHttpService.getInstance(app));
        // Merge count 5 means five queued events make one upload.
        StatManager.getInstance(app).setConfig(new StatConfig.StatConfigBuilder()
                .setUploader(uploader).setNetworkPolicy(2).setMergeCount(5).build());
        StatisticManager.setConfig(new StatisticConfig.Builder().setAppId("YOUR_STAT_APP_ID").build());
        // The user starts logged out, and events carry -1 as their user id until a login broadcast
        // arrives, as the login test shows.
        StatisticManager.setUserInfo(new UserInfo.Builder().setUserId("crazyGame").setLoggedIn(false)
                .setAccountToken("http://stats.example/collect/").build());
        // Registers the receiver for the login and logout broadcasts that
        // loginBroadcastMakesLaterEventsCarryTheUserId sends.
        StatisticManager.registerLoginReceiver(app);
    }

    @After
    public void tearDown() throws Exception {
        server.shutdown();
        StatManager manager = StatManager.getInstance(app);
        ((HandlerThread) get(manager, "workThread")).quitSafely();
        StatDatabaseHelper.getInstance(app).close();
        // Nulling the instance fields makes each getInstance build a new object for the next test.
        for (String f : new String[]{"instance"}) {
            set(StatManager.class, f, null);
            set(StatDatabaseHelper.class, f, null);
            set(ActivityTracker.class, f, null);
        }
        resetStatisticManager();
    }

    /**
     * Puts StatisticManager's static user id, device id and events waiting for a device id back to
     * their start values by reflection, and clears requestJson directly.
     */
    private static void resetStatisticManager() throws Exception {
        set(StatisticManager.class, "userId", "-1");
        set(StatisticManager.class, "deviceId", null);
        set(StatisticManager.class, "pendingEvents", null);
        StatisticManager.requestJson = null;
    }

    @Test
    public void fiveEventsMakeOnePostWithCommonFieldsFewerWait() throws Exception {
        mountStorage();
        server.enqueue(new MockResponse().setBody(OK));
        // Four events stay below the merge count of 5, so nothing is posted yet.
        sendPageViews(4);
        idle();
        assertEquals(0, server.getRequestCount());

        // The fifth event reaches the count, which triggers one POST carrying all five.
        sendPageViews(1);
        idle();
        assertEquals(1, server.getRequestCount());
        RecordedRequest request = server.takeRequest();
        assertEquals("/track/data", request.getPath());
        JsonObject body = decode(request);
        assertEquals("YOUR_STAT_APP_ID", body.get("1").getAsString());
        // Key 3 holds the device id from DeviceUtils, a 32-character string.
        assertEquals(DeviceUtils.getDeviceId(app, 0), body.get("3").getAsString());
        assertEquals(32, body.get("3").getAsString().length());
        assertEquals("android", body.get("8").getAsString());
        assertEquals(app.getPackageName(), body.get("6").getAsString());
        assertFalse(body.has("app_id"));
        JsonArray events = body.getAsJsonArray("events");
        assertEquals(5, events.size());
        for (int i = 0; i < 5; i++) {
            JsonObject event = events.get(i).getAsJsonObject();
            assertEquals("PV", event.get("21").getAsString());
            // Events keep send order: page0 to page3 from the first call, then page0 again from
            // the second call of sendPageViews.
            assertEquals("page" + (i < 4 ? i : 0), event.get("23").getAsString());
            // Key -1 starts with the user id, which is -1 while logged out.
            assertTrue(event.get("-1").getAsString().startsWith("-1"));
        }
    }

    @Test
    public void offlineEventsAreStoredThenSentByStoredFlush() throws Exception {
        mountStorage();
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        android.net.NetworkInfo online = cm.getActiveNetworkInfo();
        // With no active network the five events are written to the database instead of being
        // uploaded.
        shadowOf(cm).setActiveNetworkInfo(null);
        sendPageViews(5);
        idle();
        assertEquals(0, server.getRequestCount());
        assertEquals(5, storedRows());

        shadowOf(cm).setActiveNetworkInfo(online);
        server.enqueue(new MockResponse().setBody(OK));
        // Flush mode 1 is the state the foreground listener passes on going to background; here it
        // flushes the stored rows.
        StatManager.getInstance(app).setFlushMode(1);
        idle();
        assertEquals(1, server.getRequestCount());
        assertEquals(5, decode(server.takeRequest()).getAsJsonArray("events").size());
        // A successful upload deletes the stored rows.
        assertEquals(0, storedRows());
    }

    @Test
    public void failedAnswerKeepsEventsForTheStoredFlush() throws Exception {
        mountStorage();
        // Three answers are queued in order: a 500 code in the body, an HTTP 503, then success;
        // each upload consumes one.
        server.enqueue(new MockResponse().setBody("{\"code\":500,\"msg\":\"busy\"}"));
        server.enqueue(new MockResponse().setResponseCode(503));
        server.enqueue(new MockResponse().setBody(OK));
        sendPageViews(5);
        idle();
        // The first post fails on the body's code, and its five events stay in the database.
        JsonArray first = decode(server.takeRequest()).getAsJsonArray("events");
        assertEquals(5, storedRows());

        // each flush tries the stored rows once; a failed try keeps them, a sent one deletes them
        StatManager.getInstance(app).setFlushMode(1);
        idle();
        // The second try fails on the HTTP status and still keeps the rows.
        assertEquals(2, server.getRequestCount());
        assertEquals(5, storedRows());
        StatManager.getInstance(app).setFlushMode(1);
        idle();
        assertEquals(3, server.getRequestCount());
        // Skips the failed second request so the third, successful one can be compared with the
        // first.
        server.takeRequest();
        JsonArray resent = decode(server.takeRequest()).getAsJsonArray("events");
        // The resent batch equals the first, so stored events keep both their content and their
        // order.
        assertEquals(first, resent);
        assertEquals(0, storedRows());
    }

    @Test
    public void eventsWaitForDeviceIdThenGoWithTheNextSend() throws Exception {
        // Storage is not mounted, so no device id can be read; the three events are held in memory
        // and are neither sent nor stored.
        server.enqueue(new MockResponse().setBody(OK));
        sendPageViews(3);
        idle();
        assertEquals(0, server.getRequestCount());
        assertEquals(0, storedRows());

        // After mounting, the next sends supply the device id, and the held events go out with the
        // two new ones as one batch of five.
        mountStorage();
        sendPageViews(2);
        idle();
        assertEquals(1, server.getRequestCount());
        JsonObject body = decode(server.takeRequest());
        assertEquals(DeviceUtils.getDeviceId(app, 0), body.get("3").getAsString());
        assertEquals(5, body.getAsJsonArray("events").size());
    }

    @Test
    public void actionWaitingForDeviceIdKeepsItsValue() throws Exception {
        server.enqueue(new MockResponse().setBody(OK));
        new DiyEvent.Builder().setActionName("a").setActionValue("7").build().sendAsync(app);
        mountStorage();
        // One held event plus four page views reaches the merge count of 5.
        sendPageViews(4);
        idle();
        JsonObject event = decode(server.takeRequest()).getAsJsonArray("events").get(1).getAsJsonObject();
        // The action value sits in the nested object under key 28, entry 205, of the event at
        // index 1 in the posted batch.
        assertEquals("7", event.getAsJsonObject("28").get("205").getAsString());
    }

    @Test
    public void declinedPermissionSendsQueuedEventsWithEmptyDeviceId() throws Exception {
        server.enqueue(new MockResponse().setBody(OK));
        sendPageViews(4);
        // Declining phone-state access releases the held events without a device id, so the fifth
        // event completes a batch whose key 3 is an empty string.
        StatisticManager.setPhoneStateDeclined(app, true);
        sendPageViews(1);
        idle();
        JsonObject body = decode(server.takeRequest());
        assertEquals("", body.get("3").getAsString());
        assertEquals(5, body.getAsJsonArray("events").size());
    }

    @Test
    public void goingToBackgroundSendsPendingEvents() throws Exception {
        mountStorage();
        // Wires the tracker before the activity starts, so its foreground and background changes
        // reach StatManager.
        wireActivityTracker();
        server.enqueue(new MockResponse().setBody(OK));
        ActivityController<Activity> activity = Robolectric.buildActivity(Activity.class).setup();
        sendPageViews(2);
        idle();
        assertEquals(0, server.getRequestCount());

        // Pausing and stopping the only activity reports the background state, whose flush sends
        // the two pending events although the merge count is not reached.
        activity.pause().stop();
        idle();
        assertEquals(1, server.getRequestCount());
        // the foreground interval was under a second, so AppUsageTracker added nothing
        JsonArray events = decode(server.takeRequest()).getAsJsonArray("events");
        assertEquals(2, events.size());
        assertEquals("PV", events.get(1).getAsJsonObject().get("21").getAsString());
    }

    @Test
    public void appUsageTrackerReportsForegroundSecondsAndDropsEightHours() throws Exception {
        mountStorage();
        wireActivityTracker();
        server.enqueue(new MockResponse().setBody(OK));
        long before = System.currentTimeMillis();
        ActivityController<Activity> activity = Robolectric.buildActivity(Activity.class).setup();
        long after = System.currentTimeMillis();
        // Advances the clock 3.5 s while in foreground; the DIY event then carries 3, a whole
        // number of seconds.
        ShadowSystemClock.advanceBy(Duration.ofMillis(3500));
        activity.pause().stop();
        idle();
        // The usage event comes first because AppUsageTracker was added as a listener before the
        // flush listener.
        JsonObject event = decode(server.takeRequest()).getAsJsonArray("events").get(0).getAsJsonObject();
        assertEquals("DIY", event.get("21").getAsString());
        assertEquals("3", event.getAsJsonObject("28").get("205").getAsString());
        // Key 20 holds a JSON string whose open_time is the wall-clock start, so it must fall
        // between the times read around setup.
        long openTime = JsonParser.parseString(event.get("20").getAsString()).getAsJsonObject()
                .get("open_time").getAsLong();
        assertTrue(openTime >= before && openTime <= after);

        activity.restart();
        // An eight-hour foreground interval is dropped, so the flush finds nothing to post and the
        // request count stays at 1.
        ShadowSystemClock.advanceBy(Duration.ofHours(8));
        activity.stop();
        idle();
        assertEquals(1, server.getRequestCount());
    }

    @Test
    public void activityStartedBeforeAnyForegroundListenerIsTracked() {
        // Registers the tracker and starts the activity before any listener is added; the listener
        // added later still gets state 1 on going to background, so the earlier start was counted.
        ActivityTracker tracker = ActivityTracker.getInstance(app);
        tracker.register();
        ActivityController<Activity> activity = Robolectric.buildActivity(Activity.class).setup();
        int[] state = {-1};
        tracker.addForegroundListener(s -> state[0] = s);
        activity.pause().stop();
        assertEquals(1, state[0]);
    }

    @Test
    public void savedSessionIsReportedOnceAtStartAndOutOfRangeIsDropped() throws Exception {
        mountStorage();
        server.enqueue(new MockResponse().setBody(OK));
        app.getSharedPreferences("apprunning", Context.MODE_PRIVATE).edit()
                .putLong("appusetime", 42).putLong("appstarttime", 1000L).commit();
        new AppUsageTracker(app);
        // Built twice on the same saved data; the session is expected to be reported only once.
        new AppUsageTracker(app);
        StatManager.getInstance(app).setFlushMode(1);
        idle();
        assertEquals(1, server.getRequestCount());
        JsonObject event = decode(server.takeRequest()).getAsJsonArray("events").get(0).getAsJsonObject();
        assertEquals("42", event.getAsJsonObject("28").get("205").getAsString());
        // open_time is written as a quoted string inside the key 20 JSON.
        assertTrue(event.get("20").getAsString().contains("\"open_time\":\"1000\""));

        app.getSharedPreferences("apprunning", Context.MODE_PRIVATE).edit()
                .putLong("appusetime", 8 * 3600).putLong("appstarttime", 1000L).commit();
        new AppUsageTracker(app);
        StatManager.getInstance(app).setFlushMode(1);
        idle();
        assertEquals(1, server.getRequestCount());
        assertFalse(app.getSharedPreferences("apprunning", Context.MODE_PRIVATE).contains("appusetime"));
    }

    @Test
    public void loginBroadcastMakesLaterEventsCarryTheUserId() throws Exception {
        mountStorage();
        server.enqueue(new MockResponse().setBody(OK));
        server.enqueue(new MockResponse().setBody(OK));
        // key_user_id becomes the user id of events sent afterwards; the looper is idled so the
        // receiver runs before the events are built.
        app.sendBroadcast(new Intent("action.name.loginIn").putExtra("key_user_id", "u42"));
        shadowOf(Looper.getMainLooper()).idle();
        sendPageViews(5);
        idle();
        for (Object e : decode(server.takeRequest()).getAsJsonArray("events")) {
            JsonObject event = (JsonObject) e;
            assertEquals("u42", event.get("2").getAsString());
            assertTrue(event.get("-1").getAsString().startsWith("u42"));
        }

        app.sendBroadcast(new Intent("action.name.loginOut").putExtra("key_user_id", "u42"));
        shadowOf(Looper.getMainLooper()).idle();
        new DiyEvent.Builder().setActionName("a").build().sendAsync(app);
        // A single event is below the merge count, so the flush-mode call is what sends it.
        StatManager.getInstance(app).setFlushMode(1);
        idle();
        JsonObject event = decode(server.takeRequest()).getAsJsonArray("events").get(0).getAsJsonObject();
        assertEquals("-1", event.get("2").getAsString());
    }

    /** As CrazyGameApplication.initXiaomiServices: usage tracker first, then the app's flush. */
    private void wireActivityTracker() {
        ActivityTracker tracker = ActivityTracker.getInstance(app);
        tracker.register();
        // Added before the flush listener, so a background change queues the usage event before
        // the flush sends it.
        tracker.addForegroundListener(new AppUsageTracker(app));
        tracker.addForegroundListener(state -> {
            StatManager.getInstance(app).setFlushMode(state);
            ActivityMonitor.getInstance(app).setGroundState(state);
        });
    }

    private void sendPageViews(int count) {
        for (int i = 0; i < count; i++) {
            new PageViewEvent.Builder().setUrlTitle("page" + i).build().sendAsync(app);
        }
    }

    private void mountStorage() {
        String dir = app.getExternalFilesDir(null).getPath();
        // Cuts the app's external files path at /Android/data/ to get the storage root, which is
        // where the mounted state is set.
        File root = new File(dir.substring(0, dir.indexOf("/Android/data/")));
        ShadowEnvironment.setExternalStorageState(root, Environment.MEDIA_MOUNTED);
    }

    private void idle() {
        shadowOf(Looper.getMainLooper()).idle();
        // Finds the stat work thread by name and idles it too; a thread already quit by an earlier
        // tearDown fails the isAlive check and is skipped.
        for (Looper looper : org.robolectric.shadows.ShadowLooper.getAllLoopers()) {
            if ("Stat Work Thread".equals(looper.getThread().getName()) && looper.getThread().isAlive()) {
                shadowOf(looper).idle();
            }
        }
    }

    private int storedRows() {
        // Counts rows through the stat content provider, whose authority is the package name plus
        // _stat.
        Cursor c = app.getContentResolver().query(
                Uri.parse("content://" + app.getPackageName() + "_stat/statistic"), null, null, null, null);
        int n = c.getCount();
        c.close();
        return n;
    }

    private static JsonObject decode(RecordedRequest request) {
        // The body is a form-encoded string; prefixing a dummy URL lets HttpUrl parse it as a
        // query.
        HttpUrl form = HttpUrl.get("http://x/?" + request.getBody().readUtf8());
        assertEquals("android", form.queryParameter("from"));
        // The data field holds base64-encoded JSON whose request object carries the common fields
        // and the events array.
        String json = new String(Base64.decode(form.queryParameter("data"), Base64.NO_WRAP));
        return JsonParser.parseString(json).getAsJsonObject().getAsJsonObject("request");
    }

    private static Object get(Object target, String name) throws Exception {
        // getDeclaredField on the runtime class finds only fields declared on that class, not
        // inherited ones.
        Field f = target.getClass().getDeclaredField(name);
        f.setAccessible(true);
        return f.get(target);
    }

    private static void set(Class<?> c, String name, Object value) throws Exception {
        Field f = c.getDeclaredField(name);
        f.setAccessible(true);
        // A null target sets a static field.
        f.set(null, value);
    }
}
