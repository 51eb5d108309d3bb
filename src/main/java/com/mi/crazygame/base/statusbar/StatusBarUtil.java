/*
 * Static entry point that picks a status bar strategy from Build.MANUFACTURER, forwards
 * setDarkStatusIcon to it and returns its result. Each strategy is created on first use and kept
 * in its own static field.
 */
package com.mi.crazygame.base.statusbar;

import android.app.Activity;
import android.os.Build;

public class StatusBarUtil {

    private static StatusBarStrategy miuiStrategy;
    private static StatusBarStrategy flymeStrategy;
    private static StatusBarStrategy defaultStrategy;

    /**
     * The manufacturer is lowercased and matched by substring, xiaomi first and then flyme; any
     * other value gets the default strategy.
     */
    private static StatusBarStrategy getStrategy() {
        if (Build.MANUFACTURER.toLowerCase().contains("xiaomi")) {
            if (miuiStrategy == null) {
                miuiStrategy = new MiuiStatusBarImpl();
            }
            return miuiStrategy;
        } else if (Build.MANUFACTURER.toLowerCase().contains("flyme")) {
            if (flymeStrategy == null) {
                flymeStrategy = new FlymeStatusBarImpl();
            }
            return flymeStrategy;
        } else {
            if (defaultStrategy == null) {
                defaultStrategy = new DefaultStatusBarImpl();
            }
            return defaultStrategy;
        }
    }

    public static boolean setDarkStatusIcon(Activity activity, boolean darkStatusIcon) {
        return getStrategy().setDarkStatusIcon(activity, darkStatusIcon);
    }
}
