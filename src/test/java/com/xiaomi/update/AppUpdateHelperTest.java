/*
 * Tests the update check through AppUpdateHelper.checkUpdate. serve starts a fresh MockWebServer
 * with one queued answer and points XMHttpService at it. check runs the update check, waits until
 * the Calls recorder gets a callback, and returns the dialog if one is showing. Downloads go
 * through Robolectric's DownloadManager shadow, extended so size columns also answer getInt and so
 * cursors queried on the download monitor's thread are kept. lastDownload sets the status the
 * monitor reads next, and waitFor polls the main looper because the HTTP answer and the monitor
 * run on other threads.
 */
package com.xiaomi.update;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.CursorWrapper;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.mi.xgame.R;
import com.xiaomi.d.appinfo.AppInfo;
import com.xiaomi.d.network.SpUtil;
import com.xiaomi.upgrade.ui.UpgradeDialog;
import com.xiaomi.xmnetworklib.XMHttpService;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowDownloadManager;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.TimeUnit;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;

/**
 * The update check as the home screen runs it: AppUpdateHelper.checkUpdate(activity, callback, tag, true)
 * against a MockWebServer; the installed app is versionName 1.0.0 (manifest).
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = AppUpdateHelperTest.DeviceCursorDownloadManager.class)
public class AppUpdateHelperTest {
    /**
     * Download URL prefix the answer hands out; the APK URL is this prefix plus the tag, a dash
     * and the version, as in xgame-1.2.0.apk.
     */
    private static final String PREFIX = "http://localhost/apk/";

    /** Records the UpgradeCallback calls in order. */
    static class Calls implements UpgradeDialog.UpgradeCallback {
        final List<String> list = new ArrayList<>();

        public void onDismiss() { list.add("dismiss"); }
        /**
         * onError is recorded with the prefix ready, which the failed-request test looks for.
         */
        public void onError(String s) { list.add("ready " + s); }
        public void onConfirm(boolean force) { list.add("confirm " + force); }
        public void onCancel(boolean force) { list.add("cancel " + force); }
        public void onShown(boolean force, String v) { list.add("shown " + force + " " + v); }
    }

    /**
     * Robolectric's download cursor gives the sizes only through getLong; a device's cursor through getInt too.
     * Keeps the cursors the download monitor's thread queried.
     */
    @Implements(DownloadManager.class)
    public static class DeviceCursorDownloadManager extends ShadowDownloadManager {
        /**
         * A thread-safe list, because the monitor thread adds to it while the test thread reads
         * it.
         */
        static final List<Cursor> monitorCursors = new CopyOnWriteArrayList<>();

        @Implementation
        @Override
        protected Cursor query(DownloadManager.Query query) {
            Cursor cursor = new CursorWrapper(super.query(query)) {
                @Override
                public int getInt(int index) {
                    // Status still comes from getInt; every other column is read through getLong
                    // and narrowed, so a size such as 1000 reads the same both ways.
                    return index == getColumnIndex(DownloadManager.COLUMN_STATUS) ? super.getInt(index) : (int) getLong(index);
                }
            };
            // Only cursors queried on apk_download_thread are kept, so the test can check that the
            // monitor closes each one.
            if ("apk_download_thread".equals(Thread.currentThread().getName())) {
                monitorCursors.add(cursor);
            }
            return cursor;
        }
    }

    private final List<MockWebServer> servers = new ArrayList<>();
    private Application app;
    private Activity activity;
    private Calls calls;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        // Reloads the installed version from package info, so each test starts from 1.0.0 unless
        // it changes that version.
        AppInfo.loadVersionInfo(app);
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        calls = new Calls();
        // Clears any pending install path left by another test.
        AppUpdateHelper.setPendingApkPath("");
    }

    @After
    public void tearDown() throws Exception {
        for (MockWebServer server : servers) {
            server.shutdown();
        }
    }

    /** A new server for each check: the HTTP layer caches GET answers per URL. */
    private MockWebServer serve(MockResponse response) throws Exception {
        MockWebServer server = new MockWebServer();
        servers.add(server);
        server.enqueue(response);
        server.start();
        // Re-initialising the shared XMHttpService sends every later request to this server.
        XMHttpService.getInstance(app).init(app, server.url("/").toString());
        return server;
    }

    private static String answer(String latest, String lowest, int days) {
        return "{\"code\":200,\"msg\":\"ok\",\"data\":{\"versionLatest\":\"" + latest + "\",\"versionLowest\":\""
                + lowest + "\",\"updateDays\":" + days + ",\"packageSize\":\"12.5M\",\"normalRemark\":\"Faster games\","
                + "\"requiredRemark\":\"Must update\",\"downloadUrlPrefix\":\"" + PREFIX + "\"}}";
    }

    /** Runs checkUpdate against the given answer and returns the dialog it showed, or null. */
    private UpgradeDialog check(String body) throws Exception {
        ShadowDialog.reset();
        MockWebServer server = serve(new MockResponse().setHeader("Content-Type", "application/json").setBody(body));
        // Any later callback marks the check as done, so the count before the call is kept for
        // comparison.
        int before = calls.list.size();
        AppUpdateHelper.checkUpdate(activity, calls, "xgame", true);
        waitFor(() -> calls.list.size() > before);
        assertEquals("/app/version/info", server.takeRequest(1, TimeUnit.SECONDS).getPath());
        Dialog dialog = ShadowDialog.getLatestDialog();
        // A dialog that was shown and then dismissed counts as none.
        return dialog != null && dialog.isShowing() ? (UpgradeDialog) dialog : null;
    }

    private static void waitFor(Callable<Boolean> condition) throws Exception {
        // 600 rounds of 10 ms give roughly six seconds before timing out.
        for (int i = 0; i < 600; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.call()) {
                return;
            }
            Thread.sleep(10);
        }
        throw new AssertionError("timed out");
    }

    private static String text(Dialog dialog, int id) {
        return ((TextView) dialog.findViewById(id)).getText().toString();
    }

    private static void click(Dialog dialog, int id) {
        dialog.findViewById(id).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private ShadowDownloadManager downloads() {
        return shadowOf((DownloadManager) app.getSystemService(Context.DOWNLOAD_SERVICE));
    }

    /** The last enqueued download, after giving it a status the monitor will read. */
    private DownloadManager.Request lastDownload(int status) {
        ShadowDownloadManager dm = downloads();
        assertEquals(1, dm.getRequestCount());
        DownloadManager.Request request = dm.getRequest(0);
        assertNotNull(request);
        shadowOf(request).setTotalSize(1000);
        // A successful download reports all 1000 bytes; any other status reports 400, which shows
        // as 40%.
        shadowOf(request).setBytesSoFar(status == DownloadManager.STATUS_SUCCESSFUL ? 1000 : 400);
        shadowOf(request).setStatus(status);
        return request;
    }

    private Intent waitForStartedActivity() throws Exception {
        ShadowActivity shadow = shadowOf(activity);
        Intent[] started = new Intent[1];
        waitFor(() -> (started[0] = shadow.getNextStartedActivity()) != null);
        return started[0];
    }

    private File apkFile() {
        return new File(ApkDownloader.getApkPath(app, "1.2.0"));
    }

    @Test
    public void answerNotNewerShowsNothing() throws Exception {
        assertNull(check(answer("1.0.0", "", 3)));
        // Latest equal to the installed 1.0.0 ends the check with only onDismiss.
        assertEquals("[dismiss]", calls.list.toString());

        // a failed request reaches the callback and shows nothing either
        ShadowDialog.reset();
        // An HTTP 500 answer reaches onError.
        serve(new MockResponse().setResponseCode(500));
        AppUpdateHelper.checkUpdate(activity, calls, "xgame", true);
        waitFor(() -> calls.list.size() > 1);
        assertTrue(calls.list.get(1).startsWith("ready "));
        assertNull(ShadowDialog.getLatestDialog());
    }

    @Test
    public void newerVersionShowsDialogAndCancelHidesItForUpdateDays() throws Exception {
        // 1.2.0 is newer than 1.0.0 and lowest 0.9.0 is not above it, so the update is optional:
        // shown false.
        UpgradeDialog dialog = check(answer("1.2.0", "0.9.0", 3));
        assertNotNull(dialog);
        assertEquals("[shown false 1.2.0]", calls.list.toString());
        assertEquals("Faster games", text(dialog, R.id.upgrade_description_tv));
        assertEquals(app.getString(R.string.upgrade_size, "12.5M"), text(dialog, R.id.upgrade_tip_tv));
        assertEquals(View.VISIBLE, dialog.findViewById(R.id.upgrade_tip_tv).getVisibility());
        assertEquals(app.getString(R.string.upgrade), text(dialog, R.id.confirm_tv));
        assertEquals(app.getString(R.string.cancel), text(dialog, R.id.cancel_tv));
        assertEquals(View.GONE, dialog.findViewById(R.id.download_progress_bar).getVisibility());

        click(dialog, R.id.cancel_tv);
        assertFalse(dialog.isShowing());
        assertEquals("cancel false", calls.list.get(1));

        // the same version is not offered again within updateDays
        calls.list.clear();
        assertNull(check(answer("1.2.0", "0.9.0", 3)));
        assertEquals("[dismiss]", calls.list.toString());
        // a newer one is
        assertNotNull(check(answer("1.3.0", "0.9.0", 3)));
        // and the same one again once updateDays have passed
        SpUtil.putString(app, "update_dialog_close_info", "1.2.0-" + (System.currentTimeMillis() - 4 * 86400000L));
        assertNotNull(check(answer("1.2.0", "0.9.0", 3)));
    }

    @Test
    public void versionsCompareByNumberPerPart() throws Exception {
        // Installed 1.9.0 against 1.10.0: parts compare as numbers, 10 > 9, so both latest and
        // lowest are newer and the update is forced.
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).versionName = "1.9.0";
        AppInfo.loadVersionInfo(app);
        assertNotNull(check(answer("1.10.0", "1.10.0", 3)));
        assertEquals("[shown true 1.10.0]", calls.list.toString());
    }

    @Test
    public void lowestAboveInstalledIsForcedAndShowsProgress() throws Exception {
        // Lowest 1.1.0 is above the installed 1.0.0, so the update is forced: the required remark
        // shows and cancel reads exit.
        UpgradeDialog dialog = check(answer("1.2.0", "1.1.0", 3));
        assertNotNull(dialog);
        assertEquals("[shown true 1.2.0]", calls.list.toString());
        assertEquals("Must update", text(dialog, R.id.upgrade_description_tv));
        assertEquals(app.getString(R.string.exit), text(dialog, R.id.cancel_tv));
        // a cancel stamp does not hide a forced update
        AppUpdateModel stamp = new AppUpdateModel();
        stamp.versionLatest = "1.2.0";
        // Writes a cancel stamp for 1.2.0 directly, the same kind of stamp that hid an optional
        // update earlier.
        AppUpdateHelper.recordDialogDismiss(app, stamp);
        assertNotNull(check(answer("1.2.0", "1.1.0", 3)));
        dialog = (UpgradeDialog) ShadowDialog.getLatestDialog();

        click(dialog, R.id.confirm_tv);
        // A forced confirm keeps the dialog open and swaps the buttons for the progress bar.
        assertTrue(dialog.isShowing());
        assertEquals(View.GONE, dialog.findViewById(R.id.operation_ll).getVisibility());
        assertEquals(View.VISIBLE, dialog.findViewById(R.id.download_progress_bar).getVisibility());
        DownloadManager.Request request = lastDownload(DownloadManager.STATUS_FAILED);
        assertEquals(Uri.parse(PREFIX + "xgame-1.2.0.apk"), shadowOf(request).getUri());

        // the failed download is reported and the buttons come back
        waitFor(() -> app.getString(R.string.upgrade_download_apk_fail_force).equals(ShadowToast.getTextOfLatestToast()));
        // The monitor's last read was 400 of 1000 bytes, shown as 40%.
        assertEquals("40%", text(dialog, R.id.download_progress_tv));
        assertEquals(View.VISIBLE, dialog.findViewById(R.id.operation_ll).getVisibility());
        assertTrue(dialog.isShowing());
    }

    @Test
    public void confirmDownloadsToTheApkFolderAndInstallsThroughFileProvider() throws Exception {
        // Install permission is granted, so the download ends in an install intent rather than a
        // settings request.
        shadowOf(app.getPackageManager()).setCanRequestPackageInstalls(true);
        UpgradeDialog dialog = check(answer("1.2.0", "", 3));
        click(dialog, R.id.confirm_tv);
        // An optional confirm closes the dialog and downloads in the background, announced by a
        // toast.
        assertFalse(dialog.isShowing());
        assertEquals(app.getString(R.string.upgrade_download_apk_bg), ShadowToast.getTextOfLatestToast());
        assertEquals("confirm false", calls.list.get(1));

        DownloadManager.Request request = lastDownload(DownloadManager.STATUS_SUCCESSFUL);
        assertEquals(Uri.parse(PREFIX + "xgame-1.2.0.apk"), shadowOf(request).getUri());
        // The destination is the file getApkPath gives for the version, the same one apkFile
        // builds.
        assertEquals(Uri.fromFile(apkFile()), shadowOf(request).getDestination());

        Intent install = waitForStartedActivity();
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("application/vnd.android.package-archive", install.getType());
        // The APK reaches the installer through the app's FileProvider under the apk path, with
        // read permission granted on the URI.
        assertEquals(Uri.parse("content://com.mi.xgame.fileprovider/apk/" + apkFile().getName()), install.getData());
        assertTrue((install.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
        // the monitor closes each cursor it queried
        waitFor(() -> !DeviceCursorDownloadManager.monitorCursors.isEmpty()
                && DeviceCursorDownloadManager.monitorCursors.stream().allMatch(Cursor::isClosed));
    }

    @Test
    public void downloadedApkWithoutInstallPermissionAsksSettings() throws Exception {
        // an APK already downloaded is installed without a new download
        apkFile().getParentFile().mkdirs();
        assertTrue(apkFile().createNewFile());
        shadowOf(app.getPackageManager()).setCanRequestPackageInstalls(false);
        UpgradeDialog dialog = check(answer("1.2.0", "", 3));
        // With the APK already present, the confirm button shows upgrade_without_flow.
        assertEquals(app.getString(R.string.upgrade_without_flow), text(dialog, R.id.confirm_tv));

        click(dialog, R.id.confirm_tv);
        assertEquals(0, downloads().getRequestCount());
        ShadowActivity.IntentForResult asked = shadowOf(activity).getNextStartedActivityForResult();
        // Without install permission, the app opens the unknown-sources settings page for its own
        // package with request code 101012.
        assertEquals(101012, asked.requestCode);
        assertEquals("android.settings.MANAGE_UNKNOWN_APP_SOURCES", asked.intent.getAction());
        assertEquals(Uri.parse("package:" + app.getPackageName()), asked.intent.getData());
        // the home screen installs this path once the settings page returns
        assertEquals(apkFile().getPath(), AppUpdateHelper.getPendingApkPath());
    }

    @Test
    public void withoutExternalStorageTheDialogShowsAndTheDownloadFails() throws Exception {
        // With an unknown storage state the dialog still appears, but confirm enqueues nothing and
        // toasts the failure.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_UNKNOWN);
        UpgradeDialog dialog = check(answer("1.2.0", "", 3));
        click(dialog, R.id.confirm_tv);
        assertEquals(0, downloads().getRequestCount());
        assertEquals(app.getString(R.string.upgrade_download_apk_fail), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void failedNormalDownloadToasts() throws Exception {
        UpgradeDialog dialog = check(answer("1.2.0", "", 3));
        click(dialog, R.id.confirm_tv);
        // A failed optional download toasts upgrade_download_apk_fail, and afterwards the request
        // is gone from the download manager.
        lastDownload(DownloadManager.STATUS_FAILED);
        waitFor(() -> app.getString(R.string.upgrade_download_apk_fail).equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(0, downloads().getRequestCount());
    }
}
