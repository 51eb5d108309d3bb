/*
 * Switches Flyme status bar icons between dark and light by reflection on
 * WindowManager.LayoutParams. It reads the dark-icon bit from a static field, sets or clears that
 * bit in the instance field meizuFlags, then re-applies the params to the window. It returns true
 * only when every reflective step succeeded; a null window, or a missing field or other exception
 * (printed), gives false.
 */
package com.lanmera.util.statusbar;

import android.app.Activity;
import android.view.Window;
import android.view.WindowManager;

import java.lang.reflect.Field;

public class MeizuStatusBarHelper implements StatusBarStyler {
    @Override
    public boolean setDarkStatusBar(Activity activity, boolean darkIcon) {
        boolean result = false;
        Window window = activity.getWindow();
        if (window != null) {
            try {
                // 通过反射修改 Flyme 的 meizuFlags 来切换状态栏深色图标
                WindowManager.LayoutParams lp = window.getAttributes();
                Field darkFlag = WindowManager.LayoutParams.class
                        .getDeclaredField("MEIZU_FLAG_DARK_STATUS_BAR_ICON");
                Field meizuFlags = WindowManager.LayoutParams.class
                        .getDeclaredField("meizuFlags");
                darkFlag.setAccessible(true);
                meizuFlags.setAccessible(true);
                // The flag is a static field, so it is read with a null receiver.
                int bit = darkFlag.getInt(null);
                int value = meizuFlags.getInt(lp);
                if (darkIcon) {
                    value |= bit;
                } else {
                    // Clearing with the inverted mask leaves the other meizuFlags bits untouched.
                    value &= ~bit;
                }
                meizuFlags.setInt(lp, value);
                // setAttributes is what pushes the changed flags to the window; editing lp alone
                // would not update it.
                window.setAttributes(lp);
                result = true;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return result;
    }
}
