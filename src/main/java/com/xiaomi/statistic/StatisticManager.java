/*
 * Keeps the process-wide tracking state: user id, optional config, cached device id, the shared
 * common request and a queue of events that could not be sent yet. When BaseEvent.send finds no
 * common request, the event re-queues itself through a track method, and a later flushEvents call
 * replays the queue. mapKey shortens field names to numeric codes for the JSON, and
 * buildEventsRequest merges stored single-event payloads into one request body.
 */
package com.xiaomi.statistic;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.IntentFilter;
import android.text.TextUtils;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.lanmera.util.DeviceUtils;
import com.xiaomi.d.network.SpUtil;
import com.xiaomi.statistic.event.BaseEvent;
import com.xiaomi.statistic.event.DiyEvent;
import com.xiaomi.statistic.event.PageViewEvent;
import com.xiaomi.statistic.event.StockEvent;
import com.xiaomi.statistic.receiver.LoginEventBroadcastReceiver;
import com.xiaomi.statistic.sdk.StatEvent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class StatisticManager {
    /**
     * Starts as "-1" and is only replaced by a non-empty value, so event ids and user_id fields
     * always carry some id.
     */
    private static String userId = "-1";
    private static StatisticConfig config;
    private static String deviceId;
    private static UserInfo userInfo;
    /**
     * Created lazily by ensureEventList; holds events whose send found no common request, until
     * flushEvents sends and clears them.
     */
    private static List<BaseEvent> pendingEvents;

    /**
     * Set while flushEvents iterates, so a nested call on the same thread, which the reentrant
     * lock would let in, returns at once.
     */
    private static boolean flushing;
    /**
     * Cached common request built by BaseEvent.getCommonRequest and reused by every event; stays
     * null until a device id is available or the phone-state permission is marked declined.
     */
    public static JsonObject requestJson;
    private static JsonParser jsonParser = new JsonParser();

    private static HashMap<String, String> keyCodes = new HashMap();

    static {
        keyCodes.put("app_id", "1");
        keyCodes.put("user_id", "2");
        keyCodes.put("device_id", "3");
        keyCodes.put("model", "9");
        keyCodes.put("version", "5");
        keyCodes.put("bag", "6");
        keyCodes.put("d_channel", "37");
        keyCodes.put("system_version", "38");
        keyCodes.put("telecoms", "13");
        keyCodes.put("platform", "8");
        keyCodes.put("region", "4");
        keyCodes.put("lang", "16");
        keyCodes.put("abtestid", "14");
        keyCodes.put("visitTime", "31");
        keyCodes.put("ip", "17");
        keyCodes.put("longtitude", "18");
        keyCodes.put("latitude", "19");
        keyCodes.put("network", "12");
        keyCodes.put("primary_key", "-1");
        keyCodes.put("type", "21");
        keyCodes.put("url_title", "23");
        keyCodes.put("url", "22");
        keyCodes.put("VisitType", "35");
        keyCodes.put("ext", "20");
        keyCodes.put("event", "28");
        keyCodes.put("reachitems", "27");
        keyCodes.put("stock_id", "102");
        keyCodes.put("stock_name", "103");
        keyCodes.put("stock_type", "104");
        keyCodes.put("page", "106");
        keyCodes.put("section", "107");
        keyCodes.put("action_path", "201");
        keyCodes.put("action_type", "202");
        keyCodes.put("action_name", "203");
        keyCodes.put("action_value", "205");
    }

    private StatisticManager() {
    }

    public static String getUserId() {
        return userId;
    }

    /**
     * Null or empty ids are ignored, leaving the previous value, or "-1" at start, in place.
     */
    public static void setUserId(String userId) {
        if (TextUtils.isEmpty(userId)) {
            return;
        }
        StatisticManager.userId = userId;
    }

    public static void setConfig(StatisticConfig config) {
        StatisticManager.config = config;
    }

    public static void setUserInfo(UserInfo userInfo) {
        StatisticManager.userInfo = userInfo;
    }

    public static UserInfo getUserInfo() {
        return userInfo;
    }

    public static void registerLoginReceiver(Context context) {
        BroadcastReceiver receiver = new LoginEventBroadcastReceiver();
        IntentFilter iFilter = new IntentFilter();
        iFilter.addAction("action.name.loginIn");
        iFilter.addAction("action.name.loginOut");
        context.registerReceiver(receiver, iFilter);
    }

    /**
     * Read by BaseEvent.getCommonRequest: with no device id, a stored true lets the request be
     * built with an empty id instead of returning null.
     */
    public static boolean isPhoneStateDeclined(Context context) {
        return SpUtil.getBoolean(context, "key_decline_read_phone_state", false);
    }

    public static void setPhoneStateDeclined(Context context, boolean declined) {
        SpUtil.putBoolean(context, "key_decline_read_phone_state", declined);
    }

    /**
     * Falls back to the built-in id when no config is set or its app id is empty.
     */
    public static String getAppId() {
        if (config != null && !TextUtils.isEmpty(config.getAppId())) {
            return config.getAppId();
        }
        return "2969311539765419234";
    }

    /**
     * A configured device id wins over the one read from the device. Only a non-empty result
     * passes the cache check, so an empty lookup is retried on the next call.
     */
    public static String getDeviceId(Context context) {
        if (!TextUtils.isEmpty(deviceId)) {
            return deviceId;
        }
        if (config != null && !TextUtils.isEmpty(config.getDeviceId())) {
            deviceId = config.getDeviceId();
        } else {
            deviceId = DeviceUtils.getDeviceId(context, 0);
        }
        return deviceId;
    }

    /**
     * Uses "android" unless a config with a non-empty platform is set.
     */
    public static String getPlatform() {
        if (config != null && !TextUtils.isEmpty(config.getPlatform())) {
            return config.getPlatform();
        }
        return "android";
    }

    /**
     * Replays queued events with async false, so send does not call back into this method; the
     * queue is cleared only after the loop has passed every queued event to send.
     */
    public static void flushEvents(Context context) {
        synchronized (StatisticManager.class) {
            if (pendingEvents == null || pendingEvents.isEmpty() || flushing) {
                return;
            }
            flushing = true;

            for (BaseEvent event : pendingEvents) {
                event.send(context, false);
            }
            flushing = false;
            pendingEvents.clear();
        }
    }

    /**
     * Returns the code for a known key and the key itself otherwise: mapKey("stock_id") gives
     * "102", while mapKey("events"), which has no entry, gives "events", so event arrays land
     * under the plain "events" key that buildEventsRequest reads.
     */
    public static String mapKey(String key) {
        String newKey = keyCodes.get(key);
        return !TextUtils.isEmpty(newKey) ? newKey : key;
    }

    /**
     * Only queues the event; it is not sent until flushEvents runs. Queuing takes the lock
     * flushEvents holds, so no event is added while the queue is sent and cleared.
     */
    public synchronized static void trackPageVisit(String urlTitle, String visitType, Map<String, String> extra) {
        ensureEventList();
        PageViewEvent.Builder builder = new PageViewEvent.Builder();
        builder.setUrlTitle(urlTitle);
        builder.setVisitType(visitType);
        builder.setExtra(extra);
        pendingEvents.add(builder.build());
    }

    private synchronized static void ensureEventList() {
        if (pendingEvents == null) {
            pendingEvents = new ArrayList();
        }
    }

    /**
     * Queues a StockEvent the same way trackPageVisit queues a page view; StockEvent.enqueue calls
     * this with its own fields to retry later.
     */
    public synchronized static void trackStockPage(String title, String stockId, String stockName, String stockType,
                                      String url, String page, String section, Map<String, String> extra, String type) {
        ensureEventList();
        StockEvent.Builder builder = new StockEvent.Builder();
        builder.setTitle(title);
        builder.setStockId(stockId);
        builder.setStockName(stockName);
        builder.setStockType(stockType);
        builder.setUrl(url);
        builder.setPage(page);
        builder.setSection(section);
        builder.setExtra(extra);
        builder.setType(type);
        pendingEvents.add(builder.build());
    }

    /**
     * Queues a DiyEvent built from the action fields; DiyEvent.enqueue calls this to retry an
     * event that could not be sent.
     */
    public synchronized static void trackAction(String actionPath, String actionType, String actionName, String actionValue,
                                                Map<String, String> extra) {
        ensureEventList();
        DiyEvent.Builder builder = new DiyEvent.Builder();
        builder.setActionPath(actionPath);
        builder.setActionType(actionType);
        builder.setActionName(actionName);
        builder.setActionValue(actionValue);
        builder.setExtra(extra);
        pendingEvents.add(builder.build());
    }

    /**
     * Each StatEvent's data is JSON written by BaseEvent.send with one event in request.events;
     * that element is copied into a new array set on the shared common request. Returns an empty
     * string while the common request cannot be built.
     */
    public static String buildEventsRequest(Context context, List<StatEvent> statEvents) {
        JsonObject requestRoot = BaseEvent.getCommonRequest(context);
        if (requestRoot == null) return "";
        JsonArray events = new JsonArray();
        // requestRoot is the cached object shared with every send(), so the events set here stay
        // on it; it is locked as send() locks it, so no send writes its events in between.
        synchronized (requestRoot) {
            requestRoot.getAsJsonObject("request").add("events", events);
            for (int i = 0; i < statEvents.size(); i++) {
                try {
                    // A payload {"request":{"events":[E]}} contributes E; one that fails to parse
                    // or lacks that path throws and is skipped.
                    JsonObject item = StatisticManager.jsonParser.parse(statEvents.get(i).getData()).getAsJsonObject();
                    events.add(item.getAsJsonObject("request").getAsJsonArray("events").get(0));
                } catch (Exception e) {
                    // events that cannot be parsed are skipped
                }
            }
            return requestRoot.toString();
        }
    }
}
