/*
 * Custom action event carrying an action path, type, name, value and an optional extra map, built
 * through Builder. fillRequest writes it as one "DIY" event into the shared request, and enqueue
 * hands the same values to StatisticManager.trackAction when the event cannot be sent yet.
 */
package com.xiaomi.statistic.event;

import android.content.Context;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.xiaomi.statistic.StatisticManager;

import java.util.Map;

public class DiyEvent extends BaseEvent {
    private String actionPath;
    private String actionType;
    private String actionName;
    private String actionValue;
    private Map<String, String> extra;

    private DiyEvent(Builder builder) {
        actionPath = builder.actionPath;
        actionType = builder.actionType;
        actionName = builder.actionName;
        actionValue = builder.actionValue;
        extra = builder.extra;
    }

    /**
     * Builds the visit object from the shared visit info plus id, type and user id, nests the four
     * action fields under the mapped "event" key ("28"), adds extra as a JSON string under "ext"
     * ("20") only when it has entries, and replaces request.events with a one-element array.
     */
    @Override
    protected void fillRequest(Context context, JsonObject req) {
        JsonObject visit_oe = buildVisitInfo(context);
        visit_oe.addProperty(StatisticManager.mapKey("primary_key"), generateEventId());
        visit_oe.addProperty(StatisticManager.mapKey("type"), "DIY");
        visit_oe.addProperty(StatisticManager.mapKey("user_id"), StatisticManager.getUserId());
        // event
        JsonObject event_oe = new JsonObject();
        event_oe.addProperty(StatisticManager.mapKey("action_path"), actionPath);
        event_oe.addProperty(StatisticManager.mapKey("action_type"), actionType);
        event_oe.addProperty(StatisticManager.mapKey("action_name"), actionName);
        event_oe.addProperty(StatisticManager.mapKey("action_value"), actionValue);
        visit_oe.add(StatisticManager.mapKey("event"), event_oe);
        //extra
        if (extra != null && !extra.isEmpty()) {
            JsonObject extra_oe = toJsonObject(extra);
            visit_oe.addProperty(StatisticManager.mapKey("ext"), extra_oe.toString());
        }
        JsonArray events_ae = new JsonArray();
        events_ae.add(visit_oe);
        JsonObject request = req.getAsJsonObject("request");
        request.add(StatisticManager.mapKey("events"), events_ae);
    }

    /**
     * trackAction builds a new DiyEvent from these values; the extra map is passed on by
     * reference, not copied.
     */
    @Override
    protected void enqueue() {
        StatisticManager.trackAction(actionPath, actionType, actionName, actionValue, extra);
    }

    /**
     * Each setter returns the builder for chaining; build() copies the fields, so later setter
     * calls do not change an event already built, though the extra map is shared.
     */
    public static class Builder {
        private String actionPath;
        private String actionType;
        private String actionName;
        private String actionValue;
        private Map<String, String> extra;

        public Builder setActionPath(String actionPath) {
            this.actionPath = actionPath;
            return this;
        }

        public Builder setActionType(String actionType) {
            this.actionType = actionType;
            return this;
        }

        public Builder setActionName(String actionName) {
            this.actionName = actionName;
            return this;
        }

        public Builder setActionValue(String actionValue) {
            this.actionValue = actionValue;
            return this;
        }

        public Builder setExtra(Map<String, String> extra) {
            this.extra = extra;
            return this;
        }

        public DiyEvent build() {
            return new DiyEvent(this);
        }
    }
}
