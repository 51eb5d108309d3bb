package com.xiaomi.statistic.event;

import android.content.Context;

import com.a.a.g;
import com.a.a.m;
import com.xiaomi.statistic.StatisticManager;

import java.util.Map;

/**
 * Page view event, sent with type "PV".
 */
public class PageViewEvent extends BaseEvent {
    private String urlTitle;
    private String visitType;
    private Map<String, String> extra;

    private PageViewEvent(Builder builder) {
        this.urlTitle = builder.urlTitle;
        this.visitType = builder.visitType;
        this.extra = builder.extra;
    }

    @Override
    protected void fillRequest(Context context, m req) {
        m visit_oe = buildVisitInfo(context);
        visit_oe.a(StatisticManager.mapKey("primary_key"), generateEventId());
        visit_oe.a(StatisticManager.mapKey("type"), "PV");
        visit_oe.a(StatisticManager.mapKey("url_title"), urlTitle);
        visit_oe.a(StatisticManager.mapKey("VisitType"), visitType);
        visit_oe.a(StatisticManager.mapKey("user_id"), StatisticManager.getUserId());

        // A null or empty extra map adds no ext entry; otherwise ext holds the map's string form.
        if (extra != null && !extra.isEmpty()) {
            m extra_oe = toJsonObject(extra);
            visit_oe.a(StatisticManager.mapKey("ext"), extra_oe.toString());
        }

        g events_ae = new g();
        events_ae.a(visit_oe);
        m request = req.c("request");
        // Holds exactly this one event under the unmapped "events" key.
        request.a(StatisticManager.mapKey("events"), events_ae);
    }

    @Override
    protected void enqueue() {
        StatisticManager.trackPageVisit(urlTitle, visitType, extra);
    }

    public static class Builder {
        private String urlTitle;
        /**
         * Default visit type when the caller sets none; passing null to setVisitType replaces it
         * with null.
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
