/*
 * Maps each component the passport SDK asks for to an activity in this package, built against the
 * context held here. Login and add-account both resolve to AddAccountActivity, and notifications
 * go to NotificationActivity.
 */
package com.xiaomi.passport.ui.internal;

import android.content.ComponentName;
import android.content.Context;

import com.xiaomi.passport.component.ComponentProvider;

import kotlin.jvm.internal.Intrinsics;

public final class ActivityComponents implements ComponentProvider {
    private final Context context;

    public ActivityComponents(Context context) {
        Intrinsics.checkParameterIsNotNull(context, "context");
        this.context = context;
    }

    @Override
    public ComponentName getLoginComponent() {
        // This is the same target as getAddAccountComponent, so the two flows cannot be told apart
        // by component.
        return new ComponentName(this.context, AddAccountActivity.class);
    }

    @Override
    public ComponentName getAddAccountComponent() {
        return new ComponentName(this.context, AddAccountActivity.class);
    }

    @Override
    public ComponentName getNotificationComponent() {
        return new ComponentName(this.context, NotificationActivity.class);
    }
}
