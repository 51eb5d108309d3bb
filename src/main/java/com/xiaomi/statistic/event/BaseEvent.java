/*
 * Base for tracked events: send fetches the shared common request, lets the subclass write its
 * single event into it, serializes the result into a StatEvent for StatManager and, for async
 * sends, flushes queued events afterwards. With no common request yet, the subclass re-queues
 * itself through StatisticManager. Static helpers supply the event id, visit info and extra-map
 * conversion that subclasses share.
 */
package com.xiaomi.statistic.event;

import static com.xiaomi.statistic.StatisticManager.mapKey;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;

import com.google.gson.JsonObject;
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
     * Synchronized on the class so only one thread builds the cache. The first successful call
     * builds it from device, app and locale data and stores it in StatisticManager.requestJson;
     * later calls return that same object, filling in the device id only if it is still empty and
     * READ_PHONE_STATE is now granted. Returns null while no device id exists and the permission
     * is not marked declined.
     */
    public static synchronized JsonObject getCommonRequest(Context context) {
        int permissionResult = ContextCompat.checkSelfPermission(context, "android.permission.READ_PHONE_STATE");
        if (StatisticManager.requestJson == null) {
            String deviceId = StatisticManager.getDeviceId(context);
            if (TextUtils.isEmpty(deviceId)) {
                if (StatisticManager.isPhoneStateDeclined(context)) {
                    deviceId = "";
                } else {
                    //在开启 permission read_phone_state 之前，拿不到 deviceId
                    return null;
                }
            }
            Locale locale = Locale.getDefault();
            JsonObject request = new JsonObject();
            request.addProperty(mapKey("app_id"), StatisticManager.getAppId());
            request.addProperty(mapKey("device_id"), deviceId);
            request.addProperty(mapKey("model"), DeviceInfo.getDeviceModel());
            request.addProperty(mapKey("abtestid"), DeviceInfo.getAndroidId(context));
            request.addProperty(mapKey("version"), AppInfo.getVersionName());
            request.addProperty(mapKey("bag"), context.getPackageName());
            request.addProperty(mapKey("d_channel"), AppInfo.getChannel());
            request.addProperty(mapKey("system_version"), getOsVersion());
            request.addProperty(mapKey("telecoms"), NetUtil.getSimOperators(context));
            request.addProperty(mapKey("platform"), StatisticManager.getPlatform());
            request.addProperty(mapKey("lang"), locale.getLanguage());
            request.addProperty(mapKey("region"), locale.getCountry());
            JsonObject commonReq = new JsonObject();
            commonReq.add("request", request);
            StatisticManager.requestJson = commonReq;
        } else {
            if (permissionResult == PackageManager.PERMISSION_GRANTED) {
                JsonObject request = StatisticManager.requestJson.getAsJsonObject("request");
                if (TextUtils.isEmpty(request.get(mapKey("device_id")).getAsString())) {
                    String deviceId = StatisticManager.getDeviceId(context);
                    request.addProperty(mapKey("device_id"), deviceId);
                }
            }
        }
        return StatisticManager.requestJson;
    }

    /**
     * Concatenates user id, millisecond timestamp and a random number from 10 to 99: user "-1",
     * time 1234 and draw 42 give "-1123442".
     */
    static String generateEventId() {
        long timestamp = System.currentTimeMillis();
        int i = random.nextInt(90) + 10;
        return StatisticManager.getUserId() + timestamp + i;
    }

    /**
     * Fields shared by every event, keyed through mapKey: visit time in milliseconds as a string,
     * local IP and network type name.
     */
    static JsonObject buildVisitInfo(Context context) {
        JsonObject visitInfo = new JsonObject();
        visitInfo.addProperty(mapKey("visitTime"), Long.toString(System.currentTimeMillis()));
        visitInfo.addProperty(mapKey("ip"), NetUtil.getLocalIpAddress());
        visitInfo.addProperty(mapKey("network"), NetUtil.getNetworkTypeName(context));
        return visitInfo;
    }

    /**
     * Copies each entry as a string property; callers check the map for null and emptiness first.
     */
    static JsonObject toJsonObject(Map<String, String> hash) {
        JsonObject json = new JsonObject();
        for (Map.Entry<String, String> entry : hash.entrySet()) {
            json.addProperty(entry.getKey(), entry.getValue());
        }
        return json;
    }

    private static String getOsVersion() {
        return Build.VERSION.RELEASE;
    }

    /**
     * Same as send(context, true), so queued events are flushed after this one.
     */
    public final void sendAsync(Context context) {
        send(context, true);
    }

    public final void send(Context context, boolean async) {
        JsonObject requestItem = getCommonRequest(context);
        if (requestItem == null) {
            enqueue();
        } else {
            synchronized (requestItem) {
                // requestItem is the shared cached object, so fillRequest writes into that same
                // object on every send; it is locked so no other send writes it in between.
                fillRequest(context, requestItem);
                StatEvent statEvent = new StatEvent(requestItem.toString());
                StatManager.getInstance(context).addEvent(statEvent);
            }
            // Only async sends flush; flushEvents itself sends with async false, which keeps it
            // from recursing.
            if (async) {
                StatisticManager.flushEvents(context);
            }
        }
    }

    /**
     * Has to replace request.events with a one-element array holding this event, since
     * buildEventsRequest reads element 0 of that array.
     */
    protected abstract void fillRequest(Context context, JsonObject request);

    /**
     * Called when no common request exists; subclasses pass their fields to the matching
     * StatisticManager track method so flushEvents can retry them.
     */
    protected abstract void enqueue();

}
