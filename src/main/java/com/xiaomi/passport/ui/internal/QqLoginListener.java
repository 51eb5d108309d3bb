package com.xiaomi.passport.ui.internal;

import android.app.Activity;

import com.tencent.tauth.IUiListener;

import kotlin.jvm.internal.Intrinsics;

/**
 * Holds the activity for as long as the listener lives.
 */
public class QqLoginListener implements IUiListener {
    private final Activity activity;

    public QqLoginListener(Activity activity) {
        Intrinsics.checkParameterIsNotNull(activity, "activity");
        this.activity = activity;
    }
}
