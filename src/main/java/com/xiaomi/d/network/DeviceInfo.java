/*
 * Stateless static lookups of device facts: model, Android ID, OS release and the active network's
 * type constant.
 */
package com.xiaomi.d.network;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.provider.Settings;

public class DeviceInfo {
    /**
     * 获取设备model
     */
    public static String getDeviceModel() {
        // The pattern \s* matches runs of whitespace, so a model such as "Mi 9 SE" becomes
        // "Mi9SE"; a null MODEL gives empty text.
        return null != Build.MODEL ? Build.MODEL.trim().replaceAll("\\s*", "") : "";
    }

    public static String getAndroidId(Context context) {
        return Settings.Secure.getString(context.getApplicationContext().getContentResolver(),
                Settings.Secure.ANDROID_ID);
    }


    public static String getOsVersion() {
        return Build.VERSION.RELEASE;
    }

    /**
     * Returns -1 when the context, the connectivity service or the active network is missing;
     * otherwise a ConnectivityManager type such as TYPE_WIFI.
     */
    public static int getNetworkType(Context context) {
        if (context == null) {
            return -1;
        }
        context = context.getApplicationContext();
        ConnectivityManager conn = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (conn == null) {
            return -1;
        }
        NetworkInfo aNet = conn.getActiveNetworkInfo();
        if (aNet == null) {
            return -1;
        }
        return aNet.getType();
    }



}
