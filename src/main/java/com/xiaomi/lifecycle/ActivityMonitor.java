/*
 * Measures the app's network traffic over spans of time by snapshotting per-UID byte counts at
 * each span's start and end. Spans live in a map keyed by activity simple name or by the fixed key
 * "groundSwitch": lifecycle callbacks open a span when an activity is created, started or resumed
 * and close it on pause, while setGroundState opens and closes the groundSwitch span. At most one
 * span per key is open at a time.
 */
package com.xiaomi.lifecycle;

import android.app.Activity;
import android.app.Application;
import android.net.TrafficStats;
import android.os.Bundle;

import java.util.HashMap;

public class ActivityMonitor {
    private Application application;
    private static ActivityMonitor instance;
    /**
     * Open spans by key; a key is removed once its span is stopped and reported.
     */
    HashMap<String, TrafficRecord> trackers;
    /**
     * Maps a span key to a readable description; only groundSwitch has one.
     */
    private HashMap<String, String> labels;

    private boolean enabled = false;

    private ActivityMonitor(Application application) {
        this.application = application;

        labels = new HashMap<>();
        labels.put("groundSwitch", "应用程序切换到后台");

    }

    /**
     * The first call creates the single instance with its application; later calls return it and
     * ignore their argument.
     */
    public synchronized static ActivityMonitor getInstance(Application application) {
        if (instance == null) {
            instance = new ActivityMonitor(application);
        }
        return instance;
    }

    private Application.ActivityLifecycleCallbacks lifecycleCallbacks = new Application.ActivityLifecycleCallbacks() {
        @Override
        public void onActivityCreated(Activity activity, Bundle bundle) {
            startTracking(activity.getClass().getSimpleName());
        }

        @Override
        public void onActivityStarted(Activity activity) {
            startTracking(activity.getClass().getSimpleName());
        }

        @Override
        public void onActivityResumed(Activity activity) {
            startTracking(activity.getClass().getSimpleName());
        }

        @Override
        public void onActivityPaused(Activity activity) {
            stopTracking(activity.getClass().getSimpleName());
        }

        @Override
        public void onActivityStopped(Activity activity) {

        }

        @Override
        public void onActivitySaveInstanceState(Activity activity, Bundle bundle) {
        }

        @Override
        public void onActivityDestroyed(Activity activity) {
        }
    };

    /**
     * Does nothing if the key already has a span, so created, started and resumed for one activity
     * share the span begun at creation.
     */
    private void startTracking(String activityName) {
        if (trackers.get(activityName) == null) {
            TrafficRecord tracker = new TrafficRecord(activityName);
            tracker.start();
            trackers.put(activityName, tracker);
        }
    }

    private void stopTracking(String activityName) {
        TrafficRecord tracker = trackers.get(activityName);
        if (tracker != null) {
            tracker.stop();
            tracker.report();
            trackers.remove(activityName);
        }
    }

    /**
     * State 0 opens the groundSwitch span if none is open; any other value closes, reports and
     * removes it. Calls do nothing while enabled is false or trackers is null.
     */
    public void setGroundState(int state) {
        if (!enabled) {
            return;
        }
        if (trackers == null) {
            return;
        }
        final String activityName = "groundSwitch";
        if (state == 0) {
            TrafficRecord tracker = trackers.get(activityName);
            if (tracker == null) {
                tracker = new TrafficRecord(activityName);
                tracker.start();
                trackers.put(activityName, tracker);
            }
        } else {
            TrafficRecord tracker = trackers.get(activityName);
            if (tracker != null) {
                tracker.stop();
                tracker.report();
                trackers.remove(activityName);
            }
        }
    }

    /**
     * One span: start and stop take sent and received bytes for this process's UID plus wall-clock
     * time, so totalEnd minus totalStart gives bytes moved, e.g. 5000 at start and 8200 at stop
     * means 3200.
     */
    public class TrafficRecord {
        // 开始时接收的流量
        private long rxStart;
        // 开始时发送的流量
        private long txStart;
        // 总流量
        private long totalStart;
        private long startTime;

        // 结束时接收的流量
        private long rxEnd;
        // 结束时发送的流量
        private long txEnd;
        // 总流量
        private long totalEnd;
        private long endTime;

        private String name;

        public TrafficRecord(String name) {
            this.name = name;
        }

        private void start() {
            txStart = TrafficStats.getUidTxBytes(android.os.Process.myUid());
            rxStart = TrafficStats.getUidRxBytes(android.os.Process.myUid());
            totalStart = txStart + rxStart;
            startTime = System.currentTimeMillis();
        }

        private void stop() {
            txEnd = TrafficStats.getUidTxBytes(android.os.Process.myUid());
            rxEnd = TrafficStats.getUidRxBytes(android.os.Process.myUid());
            totalEnd = txEnd + rxEnd;
            endTime = System.currentTimeMillis();
        }

        private void report() {
        }
    }
}
