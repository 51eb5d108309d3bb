/*
 * Turns the status bar icons dark or light by reading a vendor flag constant and a vendor flags
 * field from WindowManager.LayoutParams through reflection. It sets or clears that bit in the
 * window's attributes, reapplies them, and returns true; any failure returns false.
 */
package com.mi.crazygame.base.statusbar;

import android.app.Activity;
import android.view.Window;
import android.view.WindowManager;

import java.lang.reflect.Field;

public class FlymeStatusBarImpl implements StatusBarStrategy {

    @Override
    public boolean setDarkStatusIcon(Activity activity, boolean dark) {
        Window window = activity.getWindow();
        if (window != null) {
            try {
                WindowManager.LayoutParams params = window.getAttributes();
                // Both fields exist only on builds that declare them; if either lookup throws, the
                // catch logs it and the method returns false.
                Field darkIconFlagField = WindowManager.LayoutParams.class.getDeclaredField("MEIZU_FLAG_DARK_STATUS_BAR_ICON");
                Field meizuFlagsField = WindowManager.LayoutParams.class.getDeclaredField("meizuFlags");
                darkIconFlagField.setAccessible(true);
                meizuFlagsField.setAccessible(true);
                // The flag is a static field, so it is read with a null receiver; the flags word
                // belongs to each params instance.
                int flags = darkIconFlagField.getInt(null);
                int value = meizuFlagsField.getInt(params);
                if (dark) {
                    value |= flags;
                } else {
                    value &= ~flags;
                }
                meizuFlagsField.setInt(params, value);
                window.setAttributes(params);
                return true;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return false;
    }
}
