/*
 * Holds app-wide metadata in static fields: a channel stored by setChannel, and the version name
 * and code that loadVersionInfo reads from the package manager. Getters return whatever was stored
 * last, so getVersionName is null until loadVersionInfo has run with a non-null context.
 */
package com.xiaomi.d.appinfo;

import android.content.Context;
import android.content.pm.PackageManager;

public class AppInfo {
	//渠道号
    private static String channel = "";
    //当前应用程序的版本名
    private static String versionName;
    private static long versionCode;
    //渠道号以外的附加信息
    private static String extra;

    public static String getChannel() {
        return channel;
    }

    public static void setChannel(String channel) {
        AppInfo.channel = channel;
    }

    /**
     * A null context returns at once, and a failed lookup only prints the stack trace, so earlier
     * values are kept.
     */
    public static void loadVersionInfo(Context context) {
		if (context==null){
			return;
		}
        try {
            versionName = context
                    .getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
            versionCode = context.getPackageManager().getPackageInfo(
                    context.getPackageName(), 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
    }

    public static String getVersionName() {
        return versionName;
    }

    public static String getExtra() {
        return extra;
    }

}
