/*
 * Calls PermissionDialog.request on a plain Activity and answers the system permission request
 * itself, collecting what the callback reports into granted and denied. When all three permissions
 * are denied, the test checks the explanation dialog. Its text mentions storage once for two
 * storage permissions, it has a lone settings button, it cannot be cancelled, and its button opens
 * this app's details settings. When only phone state is granted, the message is expected to name
 * storage alone.
 */
package com.mi.crazygame.permission;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.provider.Settings;
import android.view.View;
import android.widget.TextView;

import com.mi.xgame.R;
import com.yanzhenjie.permission.PermissionRequester;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** The permission request at start and the dialog that explains denied permissions. */
@RunWith(RobolectricTestRunner.class)
public class PermissionDialogTest {
    private static final String PHONE = Manifest.permission.READ_PHONE_STATE;
    private static final String READ = Manifest.permission.READ_EXTERNAL_STORAGE;
    private static final String WRITE = Manifest.permission.WRITE_EXTERNAL_STORAGE;

    private Activity activity;
    /**
     * Filled by the callback. Each test starts with empty lists because JUnit builds a new
     * instance for every test.
     */
    private final List<String> granted = new ArrayList<>();
    private final List<String> denied = new ArrayList<>();

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    /**
     * Both tests pass true, so a dialog is expected after any denial.
     */
    private void request(boolean showDialog) {
        new PermissionDialog().request(activity, showDialog, new PermissionRequester.Callback() {
            @Override
            public void onGranted(List<String> permissions) {
                granted.addAll(permissions);
            }

            @Override
            public void onDenied(List<String> deniedPermissions) {
                denied.addAll(deniedPermissions);
            }
        });
    }

    /** Answers the system permission request the way the permission controller would. */
    private void answer(String[] names, int[] results) {
        ShadowActivity.IntentForResult asked = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(PackageManager.ACTION_REQUEST_PERMISSIONS, asked.intent.getAction());
        // Checks the request asks for exactly these names in this order before answering, so each
        // result matches its name by index.
        assertEquals(Arrays.asList(names), Arrays.asList(
                asked.intent.getStringArrayExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES)));
        Intent data = new Intent()
                .putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES, names)
                .putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_RESULTS, results);
        // The answer comes back as an activity result for the permission intent, with names and
        // results in parallel arrays.
        shadowOf(activity).receiveResult(asked.intent, Activity.RESULT_OK, data);
    }

    private String message(Dialog dialog) {
        return ((TextView) dialog.findViewById(R.id.tv_msg)).getText().toString();
    }

    @Test
    public void deniedPhoneAndStorageShowTheDialogWhoseButtonOpensSettings() {
        request(true);
        int d = PackageManager.PERMISSION_DENIED;
        answer(new String[]{PHONE, READ, WRITE}, new int[]{d, d, d});

        assertTrue(granted.isEmpty());
        assertEquals(Arrays.asList(PHONE, READ, WRITE), denied);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        String msg = message(dialog);
        String phone = activity.getString(R.string.grant_permission_read_phone);
        String storage = activity.getString(R.string.grant_permission_write_storage);
        assertTrue(msg, msg.startsWith(activity.getString(R.string.grant_permission_start)));
        assertTrue(msg, msg.endsWith(activity.getString(R.string.grant_permission_end)));
        // The phone text must be joined to another item by the separator, on either side, so the
        // order of items is not fixed by the test.
        assertTrue(msg, msg.contains(phone + "、") || msg.contains("、" + phone));
        // read and write storage together give the storage text once
        assertEquals(msg.indexOf(storage), msg.lastIndexOf(storage));
        // only the settings button, and the dialog cannot be cancelled
        assertEquals(View.GONE, dialog.findViewById(R.id.tv_negative).getVisibility());
        assertEquals(View.GONE, dialog.findViewById(R.id.tv_title).getVisibility());
        assertFalse(shadowOf(dialog).isCancelable());

        TextView button = dialog.findViewById(R.id.tv_positive);
        assertEquals(activity.getString(R.string.go_setting), button.getText().toString());
        button.performClick();
        // The click dismisses the dialog and starts the details settings for "package:" followed
        // by this app's package name.
        assertFalse(dialog.isShowing());
        Intent settings = shadowOf(activity).getNextStartedActivity();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.getAction());
        assertEquals("package:" + activity.getPackageName(), settings.getDataString());
    }

    @Test
    public void onlyStorageDeniedListsStorageOnce() {
        request(true);
        int g = PackageManager.PERMISSION_GRANTED, d = PackageManager.PERMISSION_DENIED;
        answer(new String[]{PHONE, READ, WRITE}, new int[]{g, d, d});

        assertEquals(Arrays.asList(PHONE), granted);
        assertEquals(Arrays.asList(READ, WRITE), denied);
        // With a single item the message is the start text, the storage text and the end text with
        // nothing between them, so no separator appears.
        assertEquals(activity.getString(R.string.grant_permission_start)
                        + activity.getString(R.string.grant_permission_write_storage)
                        + activity.getString(R.string.grant_permission_end),
                message(ShadowDialog.getLatestDialog()));
    }
}
