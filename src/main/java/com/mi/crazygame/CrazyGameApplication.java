/*
 * Sets up the app process: onCreate stores the instance in a static field and, only in the main
 * process, runs initSdks, which configures networking, statistics, analytics, login, push,
 * routing, app info, toasts and activity tracking in a fixed order. The class also joins
 * ActivityTracker as a listener and forwards each foreground state change to the statistics flush
 * mode and ActivityMonitor.
 */
package com.mi.crazygame;

import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;

import com.b.a.apkutil.ChannelUtil;
import com.mi.crazygame.config.ApiUrls;
import com.mi.crazygame.process.AppConfig;
import com.mi.crazygame.listener.AppUsageTracker;
import com.mi.crazygame.push.PushManager;
import com.mi.crazygame.usercenter.login.core.LoginManager;
import com.mi.xgame.R;
import com.umeng.commonsdk.UMConfigure;
import com.lanmera.router2.RouteRegistry;
import com.xiaomi.d.appinfo.AppInfo;
import com.xiaomi.d.log.Logger;
import com.xiaomi.d.toast.ToastUtil;
import okhttp3.logging.HttpLoggingInterceptor;
import com.xiaomi.lifecycle.ActivityMonitor;
import com.xiaomi.lifecycle.ActivityTracker;
import com.xiaomi.statistic.StatisticConfig;
import com.xiaomi.statistic.StatisticManager;
import com.xiaomi.statistic.UserInfo;
import com.xiaomi.statistic.sdk.StatConfig;
import com.xiaomi.statistic.sdk.StatManager;
import com.xiaomi.statistic.upload.HttpStatUploader;
import com.xiaomi.xmnetworklib.XMHttpService;

import java.util.HashSet;
import java.util.Iterator;
import java.util.List;

public class CrazyGameApplication extends Application implements ActivityTracker.ForegroundListener, ActivityTracker.ActivityEventListener {
    private static Application application;
    /**
     * Created in initXiaomiServices and added to ActivityTracker as a foreground listener.
     */
    private AppUsageTracker listener;

    @Override
    public void onCreate() {
        super.onCreate();
        application = this;
        // Only the process whose name equals the package name initializes SDKs; a secondary
        // process, such as one named with a ':push' suffix, skips it, and so does the main process
        // if its name can't be found.
        if(this.isMainProcess(this)) {
            this.initSdks();
        }

    }

    // 初始化各种sdk
    private void initSdks() {
        // Runs first because initStatistics builds its uploader on the same XMHttpService
        // instance, which this call sets up with the base URL.
        this.initHttp();    // 网络请求框架在此初始化
        this.initStatistics();
        this.initUmeng();

        this.initLogin();

        PushManager.init(this.getApplicationContext());
        RouteRegistry.init(this, "xgame", "mi.com");
        AppInfo.loadVersionInfo(this);
        // Channel read from the APK, or unknown when none is found.
        AppInfo.setChannel(ChannelUtil.getChannelOrDefault(this, "unknown"));
        ToastUtil.setApplication(this);
        this.initPlaceholder();
        this.initXiaomiServices(this);

        Logger.setDebugEnabled(false);

        // AppConfig gets the package name as its channel, not the APK channel stored in AppInfo
        // above.
        AppConfig.setChannel(this.getPackageName());
    }

    private void initLogin() {
        LoginManager.getInstance()
                .init(this)
                .setAppCredentials(this.getString(R.string.weChat_appId), this.getString(R.string.weChat_secret))
                .setPhonePaths("login/phone", "login/verification/push")
                .setWxLoginPath("login/login")
        ;
    }

    private void initUmeng() {
        UMConfigure.setLogEnabled(false);
        UMConfigure.init(this, null, AppInfo.getChannel(), UMConfigure.DEVICE_TYPE_PHONE, "");
    }

    private void initStatistics() {
        XMHttpService httpService = XMHttpService.getInstance(this);
        HttpStatUploader httpStatUploader = new HttpStatUploader(this, httpService);
        StatConfig.StatConfigBuilder statConfigBuilder = new StatConfig.StatConfigBuilder().setUploader(httpStatUploader).setNetworkPolicy(2).setMergeCount(5);
        StatManager.getInstance(this).setConfig(statConfigBuilder.build());
        StatisticConfig config = new StatisticConfig.Builder().setAppId("YOUR_STAT_APP_ID").build();
        StatisticManager.setConfig(config);
        UserInfo.Builder userInfoBuilder = new UserInfo.Builder();
        userInfoBuilder.setUserId("crazyGame").setLoggedIn(false).setAccountToken("http://stats.example/collect/");
        StatisticManager.setUserInfo(userInfoBuilder.build());
        StatisticManager.registerLoginReceiver(this);
    }

    private void initXiaomiServices(CrazyGameApplication context) {
        ActivityTracker activityTracker = ActivityTracker.getInstance(context);
        // The tracker is registered before listeners are added; the application itself then joins
        // as event and foreground listener, so onForegroundChanged below receives state changes.
        activityTracker.register();
        this.listener = new AppUsageTracker(context);
        activityTracker.addForegroundListener(this.listener);
        ActivityTracker.getInstance(context).addListener(context);
        ActivityTracker.getInstance(context).addForegroundListener(context);
    }

    private void initHttp() {
        String baseUrl = ApiUrls.getBaseUrl();
        // Interceptors handed to the shared HTTP service; only a logging interceptor here.
        HashSet interceptors = new HashSet();
        interceptors.add(new HttpLoggingInterceptor());
        XMHttpService.getInstance(this).init(this, baseUrl).addInterceptors(interceptors);
    }

    private boolean isMainProcess(Context context) {
        // getProcessName may return null; equals then yields false, so initialization is skipped
        // rather than failing.
        return context.getPackageName().equals(this.getProcessName(context));
    }

    /**
     * Scans the running processes for the entry whose pid matches this process and whose name is
     * set; returns null when the activity service or its process list is missing, or when no entry
     * matches.
     */
    private String getProcessName(Context context) {
        ActivityManager activityManager = (ActivityManager)context.getSystemService(Context.ACTIVITY_SERVICE);
        if(activityManager == null) {
            return null;
        } else {
            List<ActivityManager.RunningAppProcessInfo> runningAppProcessInfoList = activityManager.getRunningAppProcesses();
            if(runningAppProcessInfoList == null) {
                return null;
            } else {
                Iterator<ActivityManager.RunningAppProcessInfo> iterator = runningAppProcessInfoList.iterator();

                ActivityManager.RunningAppProcessInfo processInfo;
                do {
                    if(!iterator.hasNext()) {
                        return null;
                    }

                    processInfo = iterator.next();
                } while(processInfo.pid != android.os.Process.myPid() || processInfo.processName == null);

                return processInfo.processName;
            }
        }
    }

    private void initPlaceholder(){

    }

    @Override
    public void onForegroundChanged(int groundState) {
        // The same state value drives the statistics flush mode and the activity monitor.
        StatManager.getInstance(this).setFlushMode(groundState);
        ActivityMonitor.getInstance(this).setGroundState(groundState);
    }
}
