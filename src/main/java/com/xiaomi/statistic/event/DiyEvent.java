package com.xiaomi.statistic.event;

import android.content.Context;

import com.a.a.g;
import com.a.a.m;
import com.xiaomi.statistic.StatisticManager;

import java.util.Map;

/**
 * Custom action event, sent with type "DIY".
 */
public class DiyEvent extends BaseEvent {
    private String actionPath;
    private String actionType;
    private String actionName;
    private String actionValue;
    private Map<String, String> extra;

    /**
     * The extra map is kept by reference, not copied.
     */
    private DiyEvent(Builder builder) {
        actionPath = builder.actionPath;
        actionType = builder.actionType;
        actionName = builder.actionName;
        actionValue = builder.actionValue;
        extra = builder.extra;
    }

    @Override
    protected void fillRequest(Context context, m req) {
        m visit_oe = buildVisitInfo(context);
        visit_oe.a(StatisticManager.mapKey("primary_key"), generateEventId());
        visit_oe.a(StatisticManager.mapKey("type"), "DIY");
        visit_oe.a(StatisticManager.mapKey("user_id"), StatisticManager.getUserId());
        // event
        m event_oe = new m();
        event_oe.a(StatisticManager.mapKey("action_path"), actionPath);
        event_oe.a(StatisticManager.mapKey("action_type"), actionType);
        event_oe.a(StatisticManager.mapKey("action_name"), actionName);
        event_oe.a(StatisticManager.mapKey("action_value"), actionValue);
        visit_oe.a(StatisticManager.mapKey("event"), event_oe);
        //extra
        if (extra != null && !extra.isEmpty()) {
            m extra_oe = toJsonObject(extra);
            visit_oe.a(StatisticManager.mapKey("ext"), extra_oe.toString());
        }
        g events_ae = new g();
        events_ae.a(visit_oe);
        m request = req.c("request");
        // "events" has no code in the key table, so it is sent under its own name and holds just
        // this one event.
        request.a(StatisticManager.mapKey("events"), events_ae);
    }

    @Override
    protected void enqueue() {
        // Re-queues through trackAction, which takes no action value, so actionValue is not
        // carried into the queued copy.
        StatisticManager.trackAction(actionPath, actionType, actionName, extra);
    }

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
