package com.xiaomi.mipush.sdk;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import java.util.ArrayList;

/**
 * Stand-in for the push client's receiver base (no registry serves the push client). The app's
 * subclass is declared in the manifest for ACTION_COMMAND; PushClient sends it command results,
 * which arrive here as onReceiveRegisterResult ("register") or onCommandResult (any other command),
 * and its request for permissions, which arrives as onRequirePermissions.
 */
public abstract class PushMessageReceiver extends BroadcastReceiver {

    public static final String ACTION_COMMAND = "com.xiaomi.mipush.sdk.action.COMMAND_RESULT";
    static final String EXTRA_COMMAND = "command";
    static final String EXTRA_ARGUMENTS = "arguments";
    static final String EXTRA_RESULT_CODE = "result_code";
    static final String EXTRA_PERMISSIONS = "permissions";

    @Override
    public final void onReceive(Context context, Intent intent) {
        if (!ACTION_COMMAND.equals(intent.getAction())) {
            return;
        }
        String[] permissions = intent.getStringArrayExtra(EXTRA_PERMISSIONS);
        if (permissions != null) {
            onRequirePermissions(context, permissions);
            return;
        }
        ArrayList<String> arguments = intent.getStringArrayListExtra(EXTRA_ARGUMENTS);
        MiPushCommandMessage message = new MiPushCommandMessage(intent.getStringExtra(EXTRA_COMMAND),
                arguments, intent.getLongExtra(EXTRA_RESULT_CODE, -1));
        PushLog.log("command result " + message.getCommand() + " code " + message.getResultCode());
        if ("register".equals(message.getCommand())) {
            onReceiveRegisterResult(context, message);
        } else {
            onCommandResult(context, message);
        }
    }

    public void onReceivePassThroughMessage(Context context, MiPushMessage message) {
    }

    public void onNotificationMessageClicked(Context context, MiPushMessage message) {
    }

    public void onNotificationMessageArrived(Context context, MiPushMessage message) {
    }

    public void onReceiveRegisterResult(Context context, MiPushCommandMessage message) {
    }

    public void onCommandResult(Context context, MiPushCommandMessage message) {
    }

    public void onRequirePermissions(Context context, String[] permissions) {
    }
}
