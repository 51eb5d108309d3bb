package com.xiaomi.statistic.event;

import static com.xiaomi.statistic.StatisticManager.mapKey;

import android.content.Context;
import android.os.Build;
import android.text.TextUtils;

import com.a.a.m;
import com.xiaomi.d.appinfo.AppInfo;
import com.xiaomi.d.network.DeviceInfo;
import com.xiaomi.d.network.NetUtil;
import com.xiaomi.statistic.StatisticManager;
import com.xiaomi.statistic.sdk.StatEvent;
import com.xiaomi.statistic.sdk.StatManager;

import java.util.Locale;
import java.util.Map;
import java.util.Random;

public abstract class BaseEvent {
    private static Random random = new Random();

    /**
     * Builds the common request once and caches it in StatisticManager.requestJson. Returns null
     * when callers should queue the event and retry later.
     */
    public static synchronized m getCommonRequest(Context context) {
        int permissionResult = android.support.v4.content.c_2.a(context, "android.permission.READ_PHONE_STATE");
        if (StatisticManager.requestJson == null) {
            String deviceId = StatisticManager.getDeviceId(context);
            if (TextUtils.isEmpty(deviceId)) {
                // After the user has declined the permission, an empty device id is sent rather
                // than holding events forever.
                if (StatisticManager.isPhoneStateDeclined(context)) {
                    deviceId = "";
                } else {
                    //在开启 permission read_phone_state 之前，拿不到 deviceId
                    return null;
                }
            }
            Locale locale = Locale.getDefault();
            m request = new m();
            request.a(mapKey("app_id"), StatisticManager.getAppId());
            request.a(mapKey("device_id"), deviceId);
            request.a(mapKey("model"), DeviceInfo.getDeviceModel());
            request.a(mapKey("abtestid"), DeviceInfo.getAndroidId(context));
            request.a(mapKey("version"), AppInfo.getVersionName());
            request.a(mapKey("bag"), context.getPackageName());
            request.a(mapKey("d_channel"), AppInfo.getChannel());
            request.a(mapKey("system_version"), getOsVersion());
            request.a(mapKey("telecoms"), NetUtil.getSimOperators(context));
            request.a(mapKey("platform"), StatisticManager.getPlatform());
            request.a(mapKey("lang"), locale.getLanguage());
            request.a(mapKey("region"), locale.getCountry());
            m commonReq = new m();
            commonReq.a("request", request);
            StatisticManager.requestJson = commonReq;
        } else {
            // 0 means the permission is granted
            if (permissionResult == 0) {
                // The cached request may have been built with an empty device id; fill it in once
                // the permission is granted.
                m request = StatisticManager.requestJson.c("request");
                if (TextUtils.isEmpty(request.a(mapKey("device_id")).b())) {
                    String deviceId = StatisticManager.getDeviceId(context);
                    request.a(mapKey("device_id"), deviceId);
                }
            }
        }
        return StatisticManager.requestJson;
    }

    /**
     * Random part is always two digits (10 to 99). Example: user "-1", time 1700000000000, random
     * 42 give "-1" + "1700000000000" + "42".
     */
    static String generateEventId() {
        long timestamp = System.currentTimeMillis();
        int i = random.nextInt(90) + 10;
        return StatisticManager.getUserId() + timestamp + i;
    }

    static m buildVisitInfo(Context context) {
        m visitInfo = new m();
        visitInfo.a(mapKey("visitTime"), Long.toString(System.currentTimeMillis()));
        visitInfo.a(mapKey("ip"), NetUtil.getLocalIpAddress());
        visitInfo.a(mapKey("network"), NetUtil.getNetworkTypeName(context));
        return visitInfo;
    }

    static m toJsonObject(Map<String, String> hash) {
        m json = new m();
        for (Map.Entry<String, String> entry : hash.entrySet()) {
            json.a(entry.getKey(), entry.getValue());
        }
        return json;
    }

    private static String getOsVersion() {
        return Build.VERSION.RELEASE;
    }

    public final void sendAsync(Context context) {
        send(context, true);
    }

    /**
     * With async true, a successful send also drains the events queued while no common request was
     * available.
     */
    public final void send(Context context, boolean async) {
        m requestItem = getCommonRequest(context);
        if (requestItem == null) {
            // Not ready to send yet, so the subclass re-queues itself through StatisticManager.
            enqueue();
        } else {
            synchronized (this) {
                // requestItem is the shared cached object, so fillRequest writes into that same
                // object on every send.
                fillRequest(context, requestItem);
                StatEvent statEvent = new StatEvent(requestItem.toString());
                StatManager.getInstance(context).addEvent(statEvent);
            }
            if (async) {
                StatisticManager.flushEvents(context);
            }
        }
    }

    protected abstract void fillRequest(Context context, m request);

    protected abstract void enqueue();

}
