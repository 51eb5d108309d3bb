/*
 * Page-view event with a title, visit type and optional extra map; fillRequest writes it as one
 * "PV" event into the shared request, and enqueue re-queues it through
 * StatisticManager.trackPageVisit.
 */
package com.xiaomi.statistic.event;

import android.content.Context;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.xiaomi.statistic.StatisticManager;

import java.util.Map;

public class PageViewEvent extends BaseEvent {
    private String urlTitle;
    private String visitType;
    private Map<String, String> extra;

    private PageViewEvent(Builder builder) {
        this.urlTitle = builder.urlTitle;
        this.visitType = builder.visitType;
        this.extra = builder.extra;
    }

    /**
     * Same layout as the other events, with url_title ("23") and VisitType ("35") on the visit
     * object and extra as a JSON string under "ext" only when non-empty.
     */
    @Override
    protected void fillRequest(Context context, JsonObject req) {
        JsonObject visit_oe = buildVisitInfo(context);
        visit_oe.addProperty(StatisticManager.mapKey("primary_key"), generateEventId());
        visit_oe.addProperty(StatisticManager.mapKey("type"), "PV");
        visit_oe.addProperty(StatisticManager.mapKey("url_title"), urlTitle);
        visit_oe.addProperty(StatisticManager.mapKey("VisitType"), visitType);
        visit_oe.addProperty(StatisticManager.mapKey("user_id"), StatisticManager.getUserId());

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
     * The extra map is passed on by reference, so the queued event sees later changes to it.
     */
    @Override
    protected void enqueue() {
        StatisticManager.trackPageVisit(urlTitle, visitType, extra);
    }

    public static class Builder {
        private String urlTitle;
        /**
         * Used only when setVisitType is never called; trackPageVisit always calls it, so a
         * re-queued event keeps its own value, even null.
         */
        private String visitType = "READY";
        private Map<String, String> extra;

        public Builder setUrlTitle(String urlTitle) {
            this.urlTitle = urlTitle;
            return this;
        }

        public Builder setVisitType(String visitType) {
            this.visitType = visitType;
            return this;
        }

        public Builder setExtra(Map<String, String> extra) {
            this.extra = extra;
            return this;
        }

        public PageViewEvent build() {
            return new PageViewEvent(this);
        }
    }
}
