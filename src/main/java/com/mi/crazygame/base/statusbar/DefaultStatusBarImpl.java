/*
 * Adapts BaseStatusBarHelper to the StatusBarStrategy interface by forwarding the call.
 */
package com.mi.crazygame.base.statusbar;

import android.app.Activity;

import com.lanmera.util.statusbar.BaseStatusBarHelper;

/**
 * The default strategy: the same behaviour as BaseStatusBarHelper.
 */
public class DefaultStatusBarImpl extends BaseStatusBarHelper implements StatusBarStrategy {

    @Override
    public boolean setDarkStatusIcon(Activity activity, boolean dark) {
        // Returns false below M or when there is no window, as the helper does.
        return setDarkStatusBar(activity, dark);
    }
}
