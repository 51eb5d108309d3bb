/*
 * Contract that each ROM-specific strategy implements to switch the status bar icons dark or
 * light.
 */
package com.mi.crazygame.base.statusbar;

import android.app.Activity;

/**
 * 不同ROM下的statusbar策略
 */

public interface StatusBarStrategy {

    boolean setDarkStatusIcon(Activity activity, boolean dark);
}
