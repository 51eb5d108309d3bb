/*
 * Runs QQ sign-in through the Tencent SDK as one SNS login task. login creates a Tencent instance
 * for the app id read from resources and starts the SDK login with a QqLoginListener bound to the
 * activity and this task. onActivityResult hands the returned intent back to the SDK with a fresh
 * listener of the same kind.
 */
package com.xiaomi.passport.ui.internal;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.tencent.tauth.Tencent;
import com.xiaomi.passport.ui.R;

import kotlin.jvm.internal.Intrinsics;

public final class QqSignIn extends BaseSnsLoginTask {

    @Override
    public int getLogoResId() {
        return R.drawable.sns_qq_logo;
    }

    @Override
    public int getRequestCode() {
        return Tencent.REQUEST_LOGIN;
    }

    @Override
    public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
        Intrinsics.checkParameterIsNotNull(activity, "activity");
        // The anonymous subclass adds nothing. The listener carries the activity and this task, so
        // the result becomes this task's credential.
        Tencent.onActivityResultData(requestCode, resultCode, data, new QqLoginListener(activity, this) {

        });
    }

    @Override
    protected void login(Activity activity) {
        Intrinsics.checkParameterIsNotNull(activity, "activity");
        // A new Tencent instance is created on every login call, keyed by the app id from
        // resources.
        Tencent.createInstance(getAppId(activity), activity).login(activity, "", new QqLoginListener(activity, this));
    }

    @Override
    public String getAppId(Context context) {
        Intrinsics.checkParameterIsNotNull(context, "context");
        // The app id comes from a string resource, and a null result is rejected by the check
        // below.
        String string = context.getString(R.string.qq_application_id);
        Intrinsics.checkExpressionValueIsNotNull(string, "context.getString(R.string.qq_application_id)");
        return string;
    }


}
