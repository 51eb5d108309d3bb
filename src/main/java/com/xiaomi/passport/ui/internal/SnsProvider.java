/*
 * Fixed client names that LoginRegistry.createHandler compares against. A name changed here no
 * longer reaches its handler.
 */
package com.xiaomi.passport.ui.internal;

/**
 * Names of the SNS providers, under which their login tasks are registered.
 */
public final class SnsProvider {
    public static final Companion Companion = new Companion();

    public static final class Companion {
        public final String getWeibo() {
            return "weibo";
        }

        public final String getQq() {
            return "qq";
        }
    }
}
