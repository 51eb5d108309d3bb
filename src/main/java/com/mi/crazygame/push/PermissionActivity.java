/*
 * Asks for the permissions passed in the "permissions" extra and starts push once it can. On API
 * 23 and up, if any one of them is not granted, all of them are requested and the activity waits
 * for the result. Otherwise push starts at once and the activity finishes.
 */
package com.mi.crazygame.push;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;

public class PermissionActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            String[] permissions = getIntent().getStringArrayExtra("permissions");
            int size = permissions.length;
            for (int i = 0; i < size; i++) {
                if (checkSelfPermission(permissions[i]) != PackageManager.PERMISSION_GRANTED) {
                    // Request code 1 is the one onRequestPermissionsResult checks. Returning here
                    // leaves finish to that callback.
                    requestPermissions(permissions, 1);
                    return;
                }
            }
        }
        // Nothing to ask: push starts at once.
        PushManager.initMiPush(getApplicationContext());
        finish();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (requestCode == 1) {
            int size = grantResults.length;
            boolean hasGranted = false;
            for (int i = 0; i < size; i++) {
                if (grantResults[i] == PackageManager.PERMISSION_GRANTED) {
                    hasGranted = true;
                }
            }
            // One granted result is enough: results [denied, granted] still start push. With none
            // granted the activity only finishes.
            if (hasGranted) {
                Log.w("PermissionActivity", "Permissions granted:");
                PushManager.initMiPush(getApplicationContext());
            }
            finish();
        }
    }
}
