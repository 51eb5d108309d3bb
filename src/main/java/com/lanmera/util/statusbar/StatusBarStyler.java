/*
 * Contract for switching an activity's status bar icons dark or light, reporting success.
 */
package com.lanmera.util.statusbar;

import android.app.Activity;

public interface StatusBarStyler {

    boolean setDarkStatusBar(Activity activity, boolean darkIcon);

}
