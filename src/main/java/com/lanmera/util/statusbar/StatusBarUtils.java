/*
 * Chooses a StatusBarStyler from Build.MANUFACTURER and forwards setDarkStatusBar to it. Each
 * helper is created on first use and then reused. Xiaomi is checked first, then Flyme, and any
 * other maker gets BaseStatusBarHelper.
 */
package com.lanmera.util.statusbar;

import android.app.Activity;
import android.os.Build;

public class StatusBarUtils {

    private static StatusBarStyler xiaomiHelper;
    private static StatusBarStyler meizuHelper;
    private static StatusBarStyler defaultHelper;

    private static StatusBarStyler getHelper() {
        // A lowercase substring test, so "Xiaomi" matches; the second branch matches only a
        // manufacturer string that contains "flyme".
        if (Build.MANUFACTURER.toLowerCase().contains("xiaomi")) {
            if (xiaomiHelper == null) {
                xiaomiHelper = new XiaomiStatusBarHelper();
            }
            return xiaomiHelper;
        }

        if (Build.MANUFACTURER.toLowerCase().contains("flyme")) {
            if (meizuHelper == null) {
                meizuHelper = new MeizuStatusBarHelper();
            }
            return meizuHelper;
        }

        if (defaultHelper == null) {
            defaultHelper = new BaseStatusBarHelper();
        }

        return defaultHelper;
    }

    public static boolean setDarkStatusBar(Activity activity, boolean isDark) {
        return getHelper().setDarkStatusBar(activity, isDark);
    }
}
