package com.xiaomi.passport.ui.internal;

import android.app.Activity;

import com.tencent.tauth.IUiListener;
import com.tencent.tauth.UiError;

import org.json.JSONObject;

import kotlin.jvm.internal.Intrinsics;

/**
 * Holds the activity for as long as the listener lives. QQ's answer carries its access token, which
 * becomes the QQ task's credential (SnsTokenResult); an error or a cancel signs nothing in.
 */
public class QqLoginListener implements IUiListener {
    private final Activity activity;
    private final SnsLoginTask task;

    public QqLoginListener(Activity activity, SnsLoginTask task) {
        Intrinsics.checkParameterIsNotNull(activity, "activity");
        this.activity = activity;
        this.task = task;
    }

    @Override
    public void onComplete(Object response) {
        String token = ((JSONObject) response).optString("access_token");
        SnsLoginTask.setCredential(new SnsTokenResult(task.getName(), task.getAppId(activity), task.sid, token));
    }

    @Override
    public void onError(UiError error) {
    }

    @Override
    public void onCancel() {
    }
}
