/*
 * Xiaomi helper whose override only delegates to BaseStatusBarHelper, so the two behave alike.
 */
package com.lanmera.util.statusbar;

import android.app.Activity;

public class XiaomiStatusBarHelper extends BaseStatusBarHelper {

    @Override
    public boolean setDarkStatusBar(Activity activity, boolean darkIcon) {
        return super.setDarkStatusBar(activity, darkIcon);
    }
}
