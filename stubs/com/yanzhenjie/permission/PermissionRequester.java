/*
 * Stand-in for the runtime permission helper of an outside library that no registry serves.
 * Written from its callers (PermissionDialog, HomeActivity): asks for the app's runtime
 * permissions, reports the granted and denied ones, and for denied ones shows the dialog the
 * subclass makes, whose button opens the app's page in the system settings.
 */
package com.yanzhenjie.permission;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.app.Fragment;
import android.app.FragmentManager;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;
import android.support.v4.content.ContextCompat;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

public abstract class PermissionRequester {

    /** Answer of a request: onGranted gets the granted permissions, onDenied the denied ones. */
    public interface Callback {
        void onGranted(List<String> permissions);

        void onDenied(List<String> deniedPermissions);
    }

    /** The runtime permissions the app asks for at start. */
    static final String[] PERMISSIONS = {
            Manifest.permission.READ_PHONE_STATE,
            Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE
    };

    static final String FRAGMENT_TAG = "com.yanzhenjie.permission.request";
    static final int REQUEST_CODE = 0x5e;

    /** Makes and shows the dialog that explains the denied permissions. */
    protected abstract Dialog showDeniedDialog(Activity activity, List<String> deniedPermissions, View.OnClickListener listener);

    /**
     * Asks for the permissions not yet granted. The answer comes back through a fragment added to
     * the activity, so the activity needs no result handling of its own. showDialog: whether the
     * explanation dialog is shown for denied permissions.
     */
    public void request(Activity activity, boolean showDialog, Callback callback) {
        List<String> granted = new ArrayList<String>();
        List<String> missing = new ArrayList<String>();
        for (String permission : PERMISSIONS) {
            if (ContextCompat.checkSelfPermission(activity, permission) == PackageManager.PERMISSION_GRANTED) {
                granted.add(permission);
            } else {
                missing.add(permission);
            }
        }
        if (missing.isEmpty() || Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            deliver(activity, showDialog, callback, granted, missing);
            return;
        }
        FragmentManager fragmentManager = activity.getFragmentManager();
        RequestFragment fragment = new RequestFragment();
        fragment.request = this;
        fragment.showDialog = showDialog;
        fragment.callback = callback;
        fragment.granted = granted;
        fragment.missing = missing.toArray(new String[0]);
        fragmentManager.beginTransaction().add(fragment, FRAGMENT_TAG).commitNow();
        fragment.requestPermissions(fragment.missing, REQUEST_CODE);
    }

    void deliver(final Activity activity, boolean showDialog, Callback callback,
                 List<String> granted, List<String> denied) {
        if (callback != null) {
            if (!granted.isEmpty()) {
                callback.onGranted(granted);
            }
            if (!denied.isEmpty()) {
                callback.onDenied(denied);
            }
        }
        if (showDialog && !denied.isEmpty() && !activity.isFinishing()) {
            showDeniedDialog(activity, denied, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                            Uri.fromParts("package", activity.getPackageName(), null));
                    activity.startActivity(intent);
                }
            });
        }
    }

    /** Invisible fragment that receives the answer of the system's permission request. */
    public static class RequestFragment extends Fragment {
        PermissionRequester request;
        boolean showDialog;
        Callback callback;
        List<String> granted;
        String[] missing;

        @Override
        public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
            if (requestCode != REQUEST_CODE || request == null) {
                return;
            }
            List<String> allGranted = new ArrayList<String>(granted);
            List<String> denied = new ArrayList<String>();
            for (int i = 0; i < missing.length; i++) {
                if (i < grantResults.length && grantResults[i] == PackageManager.PERMISSION_GRANTED) {
                    allGranted.add(missing[i]);
                } else {
                    denied.add(missing[i]);
                }
            }
            Activity activity = getActivity();
            getFragmentManager().beginTransaction().remove(this).commitAllowingStateLoss();
            if (activity != null) {
                request.deliver(activity, showDialog, callback, allGranted, denied);
            }
        }
    }
}
