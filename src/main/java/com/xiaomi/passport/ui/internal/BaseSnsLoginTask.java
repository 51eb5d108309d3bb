/*
 * Fixes the SnsProvider every subclass is built with, so subclasses need no constructor arguments.
 */
package com.xiaomi.passport.ui.internal;

/**
 * Base of the QQ sign-in task, registered under the QQ provider's name.
 */
public abstract class BaseSnsLoginTask extends SnsLoginTask {
    public BaseSnsLoginTask() {
        super(SnsProvider.Companion.getQq());
    }
}
