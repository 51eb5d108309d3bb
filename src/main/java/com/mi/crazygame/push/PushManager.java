/*
 * Registers the app with the push service in the main process and sends the resulting reg id, with
 * the logged-in user id, to the "register/push" endpoint. The reg id arrives through saveRegId,
 * and init also registers a receiver for login and logout broadcasts. An MD5 of token plus reg id
 * kept under key_regid_hash stops the same pair from being posted twice. It is written only after
 * a successful post and cleared on unregister.
 */
package com.mi.crazygame.push;

import android.app.ActivityManager;
import android.content.Context;
import android.content.IntentFilter;

import com.mi.crazygame.push.receiver.LoginReceiver;
import com.mi.crazygame.usercenter.user.UserManager;
import com.xiaomi.d.log.Logger;
import com.xiaomi.d.network.DataHelper;
import com.xiaomi.d.network.SpUtil;
import com.xiaomi.mipush.sdk.PushClient;
import com.xiaomi.mipush.sdk.PushLog;
import com.xiaomi.mipush.sdk.PushLogger;
import com.xiaomi.xmnetworklib.XMHttpService;
import com.xiaomi.xmnetworklib.error.ErrorConverter;
import com.xiaomi.xmnetworklib.observer.XMBaseObserver;
import com.lanmera.util.Md5Utils;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class PushManager {
    // volatile 保证多个线程安全读取
    private static volatile String regId;

    public static void init(Context context) {
        initMiPush(context);
        registerLoginReceiver(context);
    }

    public static void initMiPush(Context context) {
        // Other processes of the app skip registration, so it happens only in the process named
        // after the package.
        if (isMainProcess(context)) {
            // 注册push服务，注册成功后会向MiPushMessageReceiver 发送消息。
            PushClient.register(context, "YOUR_MIPUSH_APP_ID", "YOUR_MIPUSH_APP_KEY");
            // Sends push SDK log lines to the app logger under the "PushManager" tag.
            PushLog.setLogger(context, new PushLogger() {
                @Override
                public void log(String s, Throwable throwable) {
                    Logger.d("PushManager", s, throwable);
                }

                @Override
                public void log(String s) {
                    Logger.d("PushManager", s);
                }
            });
        }
    }

    /**
     * True only when the running-process list holds an entry with this pid whose name equals the
     * package name. A missing ActivityManager counts as not main.
     */
    private static boolean isMainProcess(Context context) {
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        if (am == null) return false;
        List<ActivityManager.RunningAppProcessInfo> processInfos = am.getRunningAppProcesses();
        String mainProcessName = context.getPackageName();
        int myPid = android.os.Process.myPid();
        for (ActivityManager.RunningAppProcessInfo info : processInfos) {
            if (info.pid == myPid && mainProcessName.equals(info.processName)) {
                return true;
            }
        }
        return false;
    }

    public synchronized static void saveRegId(Context context, String sRegId) {
        // An empty id is ignored and the previous regId stays.
        if (DataHelper.isEmpty(sRegId)) return;
        regId = sRegId;
        // Uploads right away; this returns without posting if no user is logged in yet.
        registerRegIdToServer(context);
    }

    public synchronized static void registerRegIdToServer(Context context) {
        final String userId = UserManager.getInstance().getUserId();
        final String token = UserManager.getInstance().getToken();
        if (DataHelper.isEmpty(userId) || DataHelper.isEmpty(token)) return;
        String regIdHash = SpUtil.getString(context, "key_regid_hash", "");
        // For token "t1" and reg id "r1" the hash is the MD5 of "t1r1". It matches the stored one
        // only if that same pair was posted successfully, so a new token or a new reg id posts
        // again.
        final String regHash = Md5Utils.md5(token + regId);
        if (regHash.equals(regIdHash)) return;
        //已经登陆成功才注册regid
        PushClient.setUserAccount(context, userId, null);
        Map<String, String> params = new HashMap<>(2);
        params.put("regid", regId);
        params.put("userId", userId);
        XMHttpService.getInstance(context).requestPost("register/push", params, new XMBaseObserver() {

            @Override
            public void onSuccess(Object o) {
                // Because the hash is saved only here, a failed post is tried again on the next
                // call.
                SpUtil.putString(context, "key_regid_hash", regHash);
            }

            @Override
            public void onNext(Object o) {
                super.onNext(o);
            }

            @Override
            public void onError(ErrorConverter.NetworkException e) {

            }
        });
    }


    /**
     * Each call registers a new receiver on the given context.
     */
    public static void registerLoginReceiver(Context context) {
        LoginReceiver loginReceiver = new LoginReceiver();
        IntentFilter filter = new IntentFilter();
        filter.addAction("action.name.loginIn");
        filter.addAction("action.name.loginOut");
        context.registerReceiver(loginReceiver, filter);
    }

    /**
     * 在server端取消注册regid
     */
    public static void unRegisterRegIdFromServer(Context context) {
        String userId = UserManager.getInstance().getUserId();
        String token = UserManager.getInstance().getToken();
        if (DataHelper.isEmpty(userId) || DataHelper.isEmpty(token)) return;
        Logger.d("PushManager", String.format("unRegisterRegIdToServer userId:%s\tsRegId:%s", userId, regId));
        PushClient.unsetUserAccount(context, userId, null);
        // Clearing the hash makes the next login post the reg id again, even if the token and reg
        // id are unchanged.
        SpUtil.putString(context, "key_regid_hash", "");

        String auth = "Bearer " + token;
        Map<String, String> params = new HashMap<>(2);
        // Posts an empty regid for this user to the same endpoint used for registration.
        params.put("regid", "");
        params.put("userId", userId);
        params.put("Authorization", auth);
        XMHttpService.getInstance(context).requestPost("register/push", params, new XMBaseObserver() {
            @Override
            public void onSuccess(Object o) {

            }

            @Override
            public void onNext(Object o) {
                super.onNext(o);
            }

            @Override
            public void onError(ErrorConverter.NetworkException e) {

            }
        });
    }
}
