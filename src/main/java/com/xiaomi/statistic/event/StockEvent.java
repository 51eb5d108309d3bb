/*
 * Stock event carrying stock fields, a caller-chosen type and an optional extra map. fillRequest
 * writes one event whose reachitems array holds a single stock object, and enqueue re-queues the
 * event through StatisticManager.trackStockPage when no common request exists.
 */
package com.xiaomi.statistic.event;

import android.content.Context;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.xiaomi.statistic.StatisticManager;

import java.util.Map;

public class StockEvent extends BaseEvent {
    private String stockId;
    private String stockName;
    private String stockType;
    private String url;
    private String page;
    private String section;
    private String title;
    private String type;
    private Map<String, String> extra;

    private StockEvent(Builder builder) {
        this.stockType = builder.stockType;
        this.stockId = builder.stockId;
        this.stockName = builder.stockName;
        this.title = builder.title;
        this.url = builder.url;
        this.page = builder.page;
        this.section = builder.section;
        this.extra = builder.extra;
        this.type = builder.type;
    }

    /**
     * Writes the stock id, name, type, url, page and section under their mapped codes, for example
     * stock_id as "102" and section as "107".
     */
    private static JsonObject buildStockInfo(String title, String stockId, String stockName, String stockType,
                                    String url, String page, String section) {
        JsonObject stock_item_oe = new JsonObject();
        stock_item_oe.addProperty(StatisticManager.mapKey("stock_id"), stockId);
        stock_item_oe.addProperty(StatisticManager.mapKey("stock_name"), stockName);
        stock_item_oe.addProperty(StatisticManager.mapKey("stock_type"), stockType);
        stock_item_oe.addProperty(StatisticManager.mapKey("url"), url);
        stock_item_oe.addProperty(StatisticManager.mapKey("page"), page);
        stock_item_oe.addProperty(StatisticManager.mapKey("section"), section);
        return stock_item_oe;
    }

    /**
     * Unlike the other events, the type comes from the caller rather than a constant, so whatever
     * was set, null included, goes under the "21" key. The stock object is wrapped in a
     * one-element array under "reachitems" ("27"), and the visit object in a one-element events
     * array that replaces request.events, matching the element 0 that buildEventsRequest reads.
     */
    @Override
    protected void fillRequest(Context context, JsonObject req) {
        JsonObject visit_oe = buildVisitInfo(context);
        visit_oe.addProperty(StatisticManager.mapKey("primary_key"), generateEventId());
        visit_oe.addProperty(StatisticManager.mapKey("type"), type);
        visit_oe.addProperty(StatisticManager.mapKey("user_id"), StatisticManager.getUserId());
        // Extra is serialized to a string first, so it is stored as one JSON string value under
        // "ext" ("20") rather than as a nested object.
        if (extra != null && !extra.isEmpty()) {
            JsonObject extra_oe = toJsonObject(extra);
            visit_oe.addProperty(StatisticManager.mapKey("ext"), extra_oe.toString());
        }
        //stock item
        JsonArray stocks_ae = new JsonArray();
        JsonObject stock_item_oe = buildStockInfo(title, stockId, stockName, stockType, url, page, section);
        stocks_ae.add(stock_item_oe);
        visit_oe.add(StatisticManager.mapKey("reachitems"), stocks_ae);
        JsonArray events_ae = new JsonArray();
        events_ae.add(visit_oe);
        JsonObject request = req.getAsJsonObject("request");
        request.add(StatisticManager.mapKey("events"), events_ae);
    }

    /**
     * Passes all nine fields, title and type included, so a retried event is rebuilt with the same
     * values.
     */
    @Override
    protected void enqueue() {
        StatisticManager.trackStockPage(title, stockId, stockName, stockType, url, page, section, extra, type);
    }

    /**
     * No setter is required and unset fields stay null; build() copies the fields into the event
     * while sharing the extra map.
     */
    public static class Builder {
        private String stockId;
        private String stockName;
        private String stockType;
        private String title;
        private String url;
        private String page;
        private String section;
        private String type;
        private Map<String, String> extra;

        public Builder setTitle(String title) {
            this.title = title;
            return this;
        }

        public Builder setStockId(String stockId) {
            this.stockId = stockId;
            return this;
        }

        public Builder setStockName(String stockName) {
            this.stockName = stockName;
            return this;
        }

        public Builder setStockType(String stockType) {
            this.stockType = stockType;
            return this;
        }

        public Builder setUrl(String url) {
            this.url = url;
            return this;
        }

        public Builder setPage(String page) {
            this.page = page;
            return this;
        }

        public Builder setSection(String section) {
            this.section = section;
            return this;
        }

        public Builder setExtra(Map<String, String> extra) {
            this.extra = extra;
            return this;
        }

        public Builder setType(String type) {
            this.type = type;
            return this;
        }

        public StockEvent build() {
            return new StockEvent(this);
        }
    }
}
