/*
 * Strategy that passes setDarkStatusIcon unchanged to the DefaultStatusBarImpl superclass it
 * extends.
 */
package com.mi.crazygame.base.statusbar;

import android.app.Activity;

public class MiuiStatusBarImpl extends DefaultStatusBarImpl {
    @Override
    public boolean setDarkStatusIcon(Activity activity, boolean dark) {
        return super.setDarkStatusIcon(activity, dark);
    }
}
