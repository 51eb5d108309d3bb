/*
 * Wraps SharedPreferences in static getters and setters. Overloads taking a name use that private
 * preference file; overloads without one, or given a null or empty name, use the app's default
 * preferences, so both sets meet in getPrefs. Writes go through apply, which updates memory at
 * once and saves to disk in the background.
 */
package com.xiaomi.d.network;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.text.TextUtils;

public class SpUtil {

    public static long getLong(Context context,
                               String name,
                               String key, long defaultVal) {
        return getPrefs(context, name).getLong(key, defaultVal);
    }

    public static String getString(Context context,
                                   String name,
                                   String key,
                                   String defaultVal) {
        return getPrefs(context, name).getString(key, defaultVal);
    }

    public static void putString(Context context,
                                 String name,
                                 String key,
                                 String value) {
        // apply returns before the disk write ends, so a later read in this process already sees
        // the value, but a process crash right after may lose it.
        getPrefs(context, name).edit().putString(key, value).apply();
    }

    public static void remove(Context context,
                              String name,
                              String key) {
        getPrefs(context, name).edit().remove(key).apply();
    }

    public static boolean getBoolean(Context context,
                                     String key,
                                     boolean defaultVal) {
        return getDefaultPrefs(context).getBoolean(key, defaultVal);
    }


    public static String getString(Context context, String key,
                                   String defaultVal) {
        return getDefaultPrefs(context).getString(key, defaultVal);
    }

    public static void putBoolean(Context context, String key,
                                  boolean value) {
        getDefaultPrefs(context).edit().putBoolean(key, value).apply();
    }

    public static void putString(Context context, String key,
                                 String value) {
        getDefaultPrefs(context).edit().putString(key, value).apply();
    }


    public static SharedPreferences getDefaultPrefs(Context context) {
        return getPrefs(context, null);
    }

    // name为空时使用默认的SharedPreferences
    public static SharedPreferences getPrefs(Context context, String name) {
        // Example: getPrefs(ctx, "") and getPrefs(ctx, null) both return the default file, so
        // getString(ctx, "", "k", "d") reads the same store as getString(ctx, "k", "d").
        return TextUtils.isEmpty(name)
                ? PreferenceManager.getDefaultSharedPreferences(context)
                :context.getSharedPreferences(name, Context.MODE_PRIVATE);
    }

}
