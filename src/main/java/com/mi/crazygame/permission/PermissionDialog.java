/*
 * Permission requester whose denied-permission dialog is a non-cancelable message dialog naming
 * what was refused, with one button that passes its click to the given listener. The message
 * places the deduplicated per-permission strings between fixed start and end strings.
 */
package com.mi.crazygame.permission;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.support.v4.util.ArraySet;
import android.view.View;

import com.mi.crazygame.uis.dialog.MessageDialog;
import com.mi.xgame.R;
import com.yanzhenjie.permission.PermissionRequester;

import java.util.Iterator;
import java.util.List;

public class PermissionDialog extends PermissionRequester {

    @Override
    protected Dialog showDeniedDialog(final Activity activity, List<String> deniedPermissions,
                                          final View.OnClickListener listener) {

        String permissionText = buildPermissionMessage(activity, deniedPermissions);
        return new MessageDialog.Builder(activity)
                .setMessage(permissionText)
                .setCancelable(false)
                .setPositiveButton(activity.getString(R.string.go_setting), new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // A null listener makes the button do nothing when clicked.
                        if (listener != null) {
                            listener.onClick(v);
                        }
                    }
                })
                .show();
    }

    private String buildPermissionMessage(Context context, List<String> deniedPermissions) {
        // A null or empty list yields an empty string.
        if (deniedPermissions != null && deniedPermissions.size() > 0) {
            // Using a set means read and write storage, which map to the same string, appear once;
            // for example, phone state plus both storage permissions gives two entries.
            ArraySet<String> texts = new ArraySet<String>();
            for (String permission : deniedPermissions) {
                // Matching ignores case; any other permission adds no text, so a list with only
                // other permissions yields just the start and end strings.
                if (Manifest.permission.READ_PHONE_STATE.equalsIgnoreCase(permission)) {
                    texts.add(context.getString(R.string.grant_permission_read_phone));
                } else if (Manifest.permission.READ_EXTERNAL_STORAGE.equalsIgnoreCase(permission)
                        || Manifest.permission.WRITE_EXTERNAL_STORAGE.equalsIgnoreCase(permission)) {
                    texts.add(context.getString(R.string.grant_permission_write_storage));
                }
            }

            StringBuilder builder = new StringBuilder();
            builder.append(context.getString(R.string.grant_permission_start));
            Iterator<String> iterator = texts.iterator();
            while (iterator.hasNext()) {
                builder.append(iterator.next());
                // The separator goes only between entries, never after the last one.
                if (iterator.hasNext()) {
                    builder.append("、");
                }
            }
            builder.append(context.getString(R.string.grant_permission_end));
            return builder.toString();
        }
        return "";
    }
}
