/*
 * Adds or removes a window extra flag by calling the window's addExtraFlags or clearExtraFlags
 * through reflection. On Android M and later it then sets or clears the light status bar
 * visibility bit to match. The method handles are looked up on first use and cached statically for
 * later calls.
 */
package com.mi.crazygame.base.statusbar;

import android.os.Build;
import android.view.View;
import android.view.Window;

import com.mi.xgame.R;

import java.lang.reflect.Method;

/**
 * 通过反射设置window的extra flag，并切换状态栏浅色模式
 */

public class WindowFlagUtil {

    /**
     * This field is public and mutable, so the value it holds at call time is the one that gets
     * added or cleared.
     */
    public static int extraFlag = 0x00000010;

    /**
     * The handle is taken from the runtime class of the first window passed in and reused for
     * every later window.
     */
    private static Method clearExtraFlagsMethod;
    private static Method addExtraFlagsMethod;

    //假状态栏view，转移部分padding
    private static final int fakeStatusBarViewId = R.id.statusbarutil_fake_status_bar_view;
    //透明状态栏
    private static final int translucentViewId = R.id.statusbarutil_translucent_view;


    public static void setTranslucent(Window window, boolean translucent) {
        try {
            if (translucent) {
                if (addExtraFlagsMethod == null) {
                    // If the lookup or the invoke throws, the catch below swallows it, and the
                    // visibility change that follows is skipped as well.
                    addExtraFlagsMethod = window.getClass().getMethod("addExtraFlags", int.class);
                }
                addExtraFlagsMethod.invoke(window, extraFlag);

                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    View decorView = window.getDecorView();
                    int vis = decorView.getSystemUiVisibility();
                    vis |= View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
                    decorView.setSystemUiVisibility(vis);
                }
            } else {
                if (clearExtraFlagsMethod == null) {
                    clearExtraFlagsMethod = window.getClass().getMethod("clearExtraFlags", int.class);
                }
                clearExtraFlagsMethod.invoke(window, extraFlag);

                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    View decorView = window.getDecorView();
                    int vis = decorView.getSystemUiVisibility();
                    vis &= ~View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
                    decorView.setSystemUiVisibility(vis);
                }
            }
        } catch (Exception ignore) {
        }
    }
}
