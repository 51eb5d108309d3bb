/*
 * Switches the status bar icon colour by toggling one system UI visibility bit on the window's
 * decor view.
 */
package com.lanmera.util.statusbar;

import android.app.Activity;
import android.os.Build;
import android.view.View;
import android.view.Window;

/**
 * Dark status-bar icons through the light-status-bar flag (Android M and later). Returns false
 * where the flag can't be set.
 */
public class BaseStatusBarHelper implements StatusBarStyler {

    @Override
    public boolean setDarkStatusBar(Activity activity, boolean darkIcon) {
        // The light-status-bar flag exists only from API 23 (M).
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            return false;
        }
        Window window = activity.getWindow();
        if (window == null) {
            return false;
        }
        View decorView = window.getDecorView();
        // Read, change and write back, so every other visibility flag the view already has, such
        // as fullscreen, is kept.
        int vis = decorView.getSystemUiVisibility();
        if (darkIcon) {
            // Setting the flag marks the bar as light, so the system draws the icons dark.
            vis |= View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
        } else {
            vis &= ~View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
        }
        decorView.setSystemUiVisibility(vis);
        return true;
    }
}
