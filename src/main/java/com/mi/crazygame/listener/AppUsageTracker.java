/*
 * Measures how long the app stays in the foreground and reports each session as a usage event with
 * its duration in seconds and its wall-clock start time. ActivityTracker's foreground changes
 * drive it: going to the foreground stamps the start, and going to the background reports the
 * elapsed time. On construction it also reports and clears a duration stored through SpUtil under
 * apprunning.
 */
package com.mi.crazygame.listener;

import android.content.Context;
import android.os.SystemClock;

import com.xiaomi.d.network.SpUtil;
import com.xiaomi.lifecycle.ActivityTracker;
import com.xiaomi.statistic.event.DiyEvent;

import java.util.HashMap;
import java.util.Map;

public class AppUsageTracker implements ActivityTracker.ForegroundListener {

    private long resumeTimeMillis;
    private long resumeElapsedRealtime;
    private Context context;
    private static long maxUsageSeconds = 8 * 60 * 60;

    public AppUsageTracker(Context context) {
        this.context = context;
        reportPreviousSession();
    }

    /**
     * 上报上次保存的使用时长并清除
     */
    public void reportPreviousSession() {
        long usageSeconds = SpUtil.getLong(context, "apprunning", "appusetime", 0L);
        long timeMillis = SpUtil.getLong(context, "apprunning", "appstarttime", 0L);
        // Reports only when the stored value is from 1 to 28799 seconds, under the 8-hour cap, and
        // a start time exists; both keys are removed in every case.
        if (usageSeconds > 0 && usageSeconds < maxUsageSeconds && timeMillis > 0) {
            reportUsage(timeMillis, usageSeconds);
        }
        SpUtil.remove(context, "apprunning", "appusetime");
        SpUtil.remove(context, "apprunning", "appstarttime");
    }

    // 0: 切到前台，1: 切到后台
    @Override
    public void onForegroundChanged(int state) {
        if (state == 0) {
            resumeTimeMillis = System.currentTimeMillis();
            resumeElapsedRealtime = SystemClock.elapsedRealtime();
        }
        if (state == 1) {
            recordSessionEnd();
        }
    }

    /**
     * 切到后台时上报本次使用时长
     */
    private void recordSessionEnd() {
        // A start of 0 means there has been no foreground stamp since the last report, so a
        // repeated background signal reports nothing.
        if (resumeTimeMillis > 0) {
            // Integer division drops the remainder: 59,999 ms gives 59 s, and anything under 1000
            // ms gives 0, which is not reported.
            long elapsedSeconds = (SystemClock.elapsedRealtime() - resumeElapsedRealtime) / 1000;
            if (elapsedSeconds > 0 && elapsedSeconds < maxUsageSeconds) {
                reportUsage(resumeTimeMillis, elapsedSeconds);
            }
            resumeTimeMillis = 0;
        }
    }

    /**
     * 上报应用使用时长
     */
    private void reportUsage(long timeMillis, long elapsedSeconds) {
        Map<String, String> params = new HashMap<>(1);
        params.put("open_time", String.valueOf(timeMillis));
        new DiyEvent.Builder()
                .setActionName("app切出操作")
                .setActionPath("应用使用")
                .setActionType("应用使用")
                .setActionValue(String.valueOf(elapsedSeconds))
                .setExtra(params)
                .build()
                .sendAsync(context);
    }
}
