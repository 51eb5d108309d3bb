/*
 * Reads device facts: a model name with no whitespace, an MD5 device id taken from a storage path,
 * the status bar height, network availability, and whether the platform is older than Lollipop.
 * getDeviceId picks one of two private path readers. Both readers print any exception and return
 * null, and Md5Utils.md5 turns a null or empty path into a null id.
 */
package com.lanmera.util;

import android.content.Context;
import android.os.Build;

import com.xiaomi.d.network.NetUtil;

import java.util.List;

public class DeviceUtils {

    /**
     * @return MODEL设置信息
     */
    public static String getModel() {
        String model = Build.MODEL;
        if (model != null) {
            // The pattern removes every whitespace character, so "Mi Note 3" becomes "MiNote3"; a
            // null MODEL becomes "".
            model = model.trim().replaceAll("\\s*", "");
        } else {
            model = "";
        }

        return model;
    }

    // type 0：首个存储路径的md5；type 1：最后一个卷路径的md5
    public static String getDeviceId(Context context, int type){
        // Any type other than 0 or 1 gives null, and so does a path that is missing or empty.
        if (type == 0)
            return Md5Utils.md5(getFirstStoragePath(context));
        if (type == 1)
            return Md5Utils.md5(getLastStoragePath(context));

        return null;
    }

    private static String getFirstStoragePath(Context context) {
        String path = null;
        try {
            List<String> list = StoragePaths.getPaths(context);
            if (list != null && list.size() > 0) {
                path = list.get(0);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return path;
    }

    private static String getLastStoragePath(Context context) {
        String path = null;
        try {
            List<String> list = StoragePaths.getVolumePaths(context);
            // At least two volumes are required, so a device that lists only one volume yields a
            // null path and a null type-1 id.
            if (list != null && list.size() > 1) {
                path = list.get(list.size() - 1);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return path;
    }

    /** Status bar height in px, 0 when the system gives none. */
    public static int getStatusBarHeight(Context context) {
        // Looks up the framework's own dimen by name; an identifier of 0 means it was not found,
        // and the method then returns 0.
        int resId = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
        return resId > 0 ? context.getResources().getDimensionPixelSize(resId) : 0;
    }

    public static boolean isNetworkAvailable(Context context) {
        return NetUtil.isNetworkAvailable(context);
    }

    /** True where the status bar can't be drawn over (before Lollipop its colour can't be set). */
    public static boolean isStatusBarFixed() {
        return Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP;
    }
}
