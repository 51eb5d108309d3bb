/*
 * Receives login and logout broadcasts and forwards each to the matching PushManager call.
 */
package com.mi.crazygame.push.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.mi.crazygame.push.PushManager;

/**
 * Keeps the server's copy of the push reg id in step with login and logout.
 */
public class LoginReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        // Putting the constant first in equals means a null action does not throw; any other
        // action is ignored.
        if ("action.name.loginIn".equals(intent.getAction())) {
            PushManager.registerRegIdToServer(context);
        } else if ("action.name.loginOut".equals(intent.getAction())) {
            PushManager.unRegisterRegIdFromServer(context);
        }
    }
}
