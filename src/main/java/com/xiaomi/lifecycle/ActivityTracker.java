/*
 * Follows the app's activities through lifecycle callbacks to know which one is current and
 * whether the app is in the foreground. A count of started activities drives that state: listeners
 * get 0 when the count leaves zero and 1 when it returns to zero, and stops caused by
 * configuration changes are not counted. Resume and pause are also forwarded to Umeng's
 * MobclickAgent. Nothing is observed until register is called on the singleton.
 */
package com.xiaomi.lifecycle;

import android.app.Activity;
import android.app.Application;
import android.os.Build;
import android.os.Bundle;

import com.umeng.analytics.MobclickAgent;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

// 追踪activity
public class ActivityTracker {
    private Application application;
    //  当前应用程序下展示的activity列表
    private List<WeakReference<Activity>> activityRefs = new ArrayList<WeakReference<Activity>>();
    /**
     * Weak reference to the activity most recently created, started or resumed; cleared when that
     * activity stops.
     */
    private WeakReference<Activity> currentActivity;

    /**
     * Set when an activity stops for a configuration change, so that the matching restart is
     * skipped as well.
     */
    private boolean configChanging;

    // 前后台状态监听
    private ArrayList<ForegroundListener> foregroundListeners = new ArrayList<ForegroundListener>();
    // 数据前后台转换的计数器 startedCount==0说明为后台状态，不为0说明程序已经有程序正在显示
    private int startedCount;
    // 生命周期监听
    private ArrayList<ActivityEventListener> listeners;

    // 设计成单例模式
    private static ActivityTracker instance;

    private ActivityTracker(Application application) {
        this.application = application;
    }

    /**
     * The first caller's application is kept; later arguments are ignored.
     */
    public synchronized static ActivityTracker getInstance(Application application) {
        if (null == instance) {
            instance = new ActivityTracker(application);
        }
        return instance;
    }

    public void addForegroundListener(ForegroundListener listener) {
        if (foregroundListeners == null) {
            foregroundListeners = new ArrayList<ForegroundListener>();
        }
        foregroundListeners.add(listener);
    }

    public void addListener(ActivityEventListener listener) {
        if (listeners == null) {
            listeners = new ArrayList<ActivityEventListener>();
        }
        listeners.add(listener);
    }

    /**
     * Hooks the callbacks into the application; before this call no counts, listeners or
     * references are updated.
     */
    public void register() {
        application.registerActivityLifecycleCallbacks(lifecycleCallbacks);
    }

    private void dispatchForegroundState(int state) {
        for (int i = 0; i < foregroundListeners.size(); i++) {
            foregroundListeners.get(i).onForegroundChanged(state);
        }
    }

    /**
     * 移除已结束或已销毁的activity引用
     */
    private void cleanupActivities() {
        // Drops entries whose activity has been collected or is finishing, or, on API 17 and later
        // where isDestroyed exists, is destroyed.
        Iterator<WeakReference<Activity>> iterator = activityRefs.iterator();
        WeakReference<Activity> ref;
        Activity activity;
        while (iterator.hasNext()) {
            ref = iterator.next();
            activity = ref == null ? null : ref.get();
//            大于jellybean4.2版本，判断activity是否destroy
            if (activity == null || activity.isFinishing()
                    || (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1 && activity.isDestroyed())) {
                iterator.remove();
            }
        }
    }

    /**
     * activity状态监听类
     */
    private Application.ActivityLifecycleCallbacks lifecycleCallbacks = new Application.ActivityLifecycleCallbacks() {
        @Override
        public void onActivityCreated(Activity activity, Bundle bundle) {
            currentActivity = new WeakReference<Activity>(activity);
            activityRefs.add(new WeakReference<>(activity));

        }

        @Override
        public void onActivityStarted(Activity activity) {
            if (currentActivity == null || currentActivity.get() != activity) {
                // 更新activity引用的真实性
                currentActivity = new WeakReference<Activity>(activity);
            }
            // 由配置变化（如转屏）触发的重启不计数
            if (configChanging) {
                configChanging = false;
                return;
            }
            if (startedCount == 0) {
                // 当前没有activity处于前台状态
                dispatchForegroundState(0);
            }
            // Example: A starts with count 0, so listeners hear 0 and count becomes 1; B starts,
            // 2; A stops, 1; B stops, 0 and listeners hear 1.
            startedCount++;
        }

        @Override
        public void onActivityResumed(Activity activity) {
            MobclickAgent.onResume(activity);

            if (currentActivity == null || currentActivity.get() != activity) {
                // 同上
                currentActivity = new WeakReference<Activity>(activity);
            }
        }

        @Override
        public void onActivityPaused(Activity activity) {
            MobclickAgent.onPause(activity);
        }

        @Override
        public void onActivityStopped(Activity activity) {
            // A rotating activity stops and restarts; returning before the decrement and skipping
            // the next increment in onActivityStarted keeps the count unchanged across it.
            if (activity.isChangingConfigurations()) {
                // 程序正常转屏
                configChanging = true;
                return;
            }

            startedCount--;

            if (currentActivity != null && currentActivity.get() == activity) {
                // 当前activity已停止
                currentActivity.clear();
            }

            if (startedCount == 0) {
                // 当前没有前台activity显示
                dispatchForegroundState(1);
            }
        }


        @Override
        public void onActivitySaveInstanceState(Activity activity, Bundle bundle) {

        }

        @Override
        public void onActivityDestroyed(Activity activity) {
            // Pruning happens only here, so the list may hold stale entries until some activity is
            // destroyed.
            cleanupActivities();

        }

    };


    /**
     * state is 0 on entering the foreground and 1 on going to the background.
     */
    public interface ForegroundListener {

        void onForegroundChanged(int state);
    }

    public interface ActivityEventListener {

    }

}
