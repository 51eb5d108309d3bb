/*
 * Derives a database name from the package name, e.g. com.example.app gives com.example.app_stat;
 * a null context gives null.
 */
package com.xiaomi.statistic.sdk;

import android.content.Context;

/**
 * 获取应用的数据库名称
 * <p>
 */

public class StatDbName {


    public static String getDbName(Context context) {
        String dbName = null;

        if (context != null) {
            dbName = context.getPackageName() + "_stat";
        }

        return dbName;
    }
}
