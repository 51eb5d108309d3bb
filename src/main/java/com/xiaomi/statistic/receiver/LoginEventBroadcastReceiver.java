/*
 * Reacts to two action strings only; any other action leaves StatisticManager untouched.
 */
package com.xiaomi.statistic.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.xiaomi.statistic.StatisticManager;

/**
 * Keeps StatisticManager's user id in step with login ("key_user_id" extra) and logout.
 */
public class LoginEventBroadcastReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        if ("action.name.loginIn".equals(intent.getAction())) {
            // A login intent without the extra passes null.
            StatisticManager.setUserId(intent.getStringExtra("key_user_id"));
        } else if ("action.name.loginOut".equals(intent.getAction())) {
            // Logout stores the fixed id "-1" instead of clearing it.
            StatisticManager.setUserId("-1");
        }
    }
}
