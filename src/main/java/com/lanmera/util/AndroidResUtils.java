/*
 * Keeps one application Context for string lookups that need no caller context. init wraps the
 * given context in a WeakCache subclass whose create() returns it, and getString(int) reads
 * resources through that cache. init must run first, and once the initialized flag is set, later
 * init calls are ignored.
 */
package com.lanmera.util;

import android.content.Context;

import com.lanmera.cache.WeakCache;

public class AndroidResUtils {

    private static WeakCache<Context> contextProvider;

    private static boolean initialized = false;

    /**
     * Synchronized so that two first calls cannot both build the provider; the first context
     * passed in wins.
     */
    public static synchronized void init(final Context context) {
        if (initialized) {
            return;
        }
        contextProvider = new WeakCache<Context>() {
            @Override
            protected Context create() {
                return getContext();
            }

            protected Context getContext() {
                return context;
            }
        };
        initialized = true;
    }

    /**
     * 根据资源id获取字符串
     */

    public static String getString(Context context, int resId) {
        return context.getResources().getString(resId);
    }

    /**
     * Throws IllegalStateException when called before init.
     */
    public static String getString(int resId) {
        // getString cannot be used before init.
        if (!initialized) {
            throw new IllegalStateException("AndroidResUtils has not been init!");
        }
        return contextProvider.get().getResources().getString(resId);
    }
}
