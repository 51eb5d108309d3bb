/*
 * Finds the channel of the installed package file: the path comes from ApplicationInfo.sourceDir,
 * that file is handed to ChannelReader, and the caller's default is returned when no path or no
 * channel info is found.
 */
package com.b.a.apkutil;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.text.TextUtils;

import java.io.File;

public final class ChannelUtil {

    /**
     * 获取当前apk的渠道
     *
     * @param defaultValue 无效时的缺省值
     */
    public static String getChannelOrDefault(Context context, String defaultValue) {
        ChannelInfo result = loadChannelFile(context);
        // Null here covers both an empty or unreadable path and ChannelReader finding nothing.
        if (result == null) {
            return defaultValue;
        } else {
            return result.getChannel();
        }
    }

    // 加载渠道信息
    public static ChannelInfo loadChannelFile(Context context) {
        String sourceDir = getSourceDir(context);
        if (TextUtils.isEmpty(sourceDir)) {
            return null;
        }
        return ChannelReader.get(new File(sourceDir));
    }

    // 读取apk路径
    private static String getSourceDir(Context context) {
        // Any Throwable is swallowed, so a failed lookup only means the default channel.
        try {
            ApplicationInfo applicationInfo = context.getApplicationInfo();
            if (applicationInfo == null) {
                return null;
            }
            return applicationInfo.sourceDir;
        } catch (Throwable ignore) {
            return null;
        }
    }
}
