/*
 * Thin accessors for device facts; the IP address and status bar height come from other utilities.
 */
package com.lanmera.util;

import android.content.Context;
import android.content.res.Resources;
import android.text.TextUtils;

import com.xiaomi.d.network.NetUtil;

public class DeviceInfoUtils {

    /** The device's local IPv4 address, or null. */
    public static String getIp() {
        return NetUtil.getLocalIpAddress();
    }

    public static int getStatusBarHeight(Context context) {
        return DeviceUtils.getStatusBarHeight(context);
    }

    /** True when the system declares a built-in display cutout (a notch). */
    public static boolean isNotch() {
        Resources res = Resources.getSystem();
        // Looks the resource up by name because it is not in the public R class; an id of 0 means
        // the system has no such resource.
        int id = res.getIdentifier("config_mainBuiltInDisplayCutout", "string", "android");
        // An empty string means the system declares no cutout.
        return id != 0 && !TextUtils.isEmpty(res.getString(id));
    }
}
