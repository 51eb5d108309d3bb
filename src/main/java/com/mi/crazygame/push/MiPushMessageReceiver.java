package com.mi.crazygame.push;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.xiaomi.mipush.sdk.MiPushCommandMessage;
import com.xiaomi.mipush.sdk.MiPushMessage;
import com.xiaomi.mipush.sdk.PushMessageReceiver;

import java.util.List;

/**
 * Every callback except the register result and the permission request defers to
 * PushMessageReceiver unchanged.
 */
public class MiPushMessageReceiver extends PushMessageReceiver {

    @Override
    public void onReceivePassThroughMessage(Context context, MiPushMessage message) {
        super.onReceivePassThroughMessage(context, message);
    }

    @Override
    public void onNotificationMessageClicked(Context context, MiPushMessage message) {
        super.onNotificationMessageClicked(context, message);
    }

    @Override
    public void onNotificationMessageArrived(Context context, MiPushMessage message) {
        super.onNotificationMessageArrived(context, message);
    }

    @Override
    public void onReceiveRegisterResult(Context context, MiPushCommandMessage registerResult) {
        Log.d("PushManager", "call method:onReceiveRegisterResult");
        // Only a "register" command whose code is 0 stores anything. The first argument is taken as
        // the reg id. With no arguments, null is passed on, and saveRegId returns early for values
        // DataHelper.isEmpty rejects.
        String command = registerResult.getCommand();
        List<String> arguments = registerResult.getArguments();
        String sRegId = null;
        if ("register".equals(command)) {
            if (registerResult.getResultCode() == 0) {
                if (arguments != null && arguments.size() > 0) {
                    sRegId = arguments.get(0);
                }
                Log.d("PushManager", "regId: " + sRegId);
                PushManager.saveRegId(context, sRegId);
            }
        }
    }

    @Override
    public void onCommandResult(Context context, MiPushCommandMessage message) {
        super.onCommandResult(context, message);
    }
    @Override
    public void onRequirePermissions(Context context, String[] permissions) {
        super.onRequirePermissions(context, permissions);
        // PermissionActivity asks the user for them and starts push once one is granted.
        Intent intent = new Intent(context, PermissionActivity.class);
        intent.putExtra("permissions", permissions);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }
}
