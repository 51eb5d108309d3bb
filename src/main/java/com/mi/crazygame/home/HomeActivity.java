/*
 * Main web-view screen that sends its page-load progress, content and errors to a LoadDataView.
 * onCreate configures URLs and the web layer before the superclass runs. It then sets dark status
 * icons, checks for an app update, shows the failed view when offline, logs a page view, requests
 * permissions and restores a cached login. navigateTo shows the failed view instead of loading
 * whenever the network is down, and defaultBackPress needs a second press within two seconds to
 * finish.
 */
package com.mi.crazygame.home;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import com.mi.crazygame.base.statusbar.StatusBarUtil;
import com.mi.crazygame.permission.PermissionDialog;
import com.mi.crazygame.uis.view.loaddata.LoadDataView;
import com.mi.crazygame.usercenter.login.core.LoginManager;
import com.mi.crazygame.usercenter.user.UserManager;
import com.mi.urlconfig.UrlConfig;
import com.mi.xgame.R;
import com.lanmera.jsbridge.LoginJsBridge;
import com.lanmera.util.DeviceUtils;
import com.lanmera.util.ToastUtils;
import com.lanmera.webview.WebConfig;
import com.lanmera.webview.WebViewUtils;
import com.lanmera.webview.XgameWebViewActivity;
import com.xiaomi.d.appinfo.AppInfo;
import com.xiaomi.d.network.DeviceInfo;
import com.xiaomi.d.network.NetUtil;
import com.xiaomi.d.toast.ToastUtil;
import com.xiaomi.statistic.StatisticManager;
import com.xiaomi.statistic.event.PageViewEvent;
import com.xiaomi.statistic.event.StockEvent;
import com.xiaomi.update.ApkDownloader;
import com.xiaomi.update.AppUpdateHelper;
import com.xiaomi.upgrade.ui.UpgradeDialog;
import com.yanzhenjie.permission.PermissionRequester;

import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class HomeActivity extends XgameWebViewActivity {

    /**
     * Assigned in initViews; every load callback below dereferences it.
     */
    private LoadDataView loadView;
    /**
     * Time of the last back press that showed the exit hint; 0 means there has been none yet.
     */
    private long lastBackPressTime;

    /**
     * Sends click events for the upgrade dialog's cancel and confirm buttons, and a page view
     * carrying the force flag and the new version when the dialog shows; dismiss and error do
     * nothing. It holds the Application rather than the activity.
     */
    static class HomeUpgradeCallback implements UpgradeDialog.UpgradeCallback {
        private Application application;

        HomeUpgradeCallback(Application application) {
            this.application = application;
        }

        @Override
        public void onCancel(boolean exitApp) {
            new StockEvent.Builder()
                    .setStockId(null)
                    .setStockName(exitApp ? "退出应用" : "取消")
                    .setStockType("btn")
                    .setPage("升级弹窗")
                    .setSection("升级弹窗")
                    .setType("CLICK")
                    .build()
                    .sendAsync(application);
        }

        @Override
        public void onConfirm(boolean forceUpgrade) {
            new StockEvent.Builder()
                    .setStockId(null)
                    .setStockName("升级")
                    .setStockType("btn")
                    .setPage("升级弹窗")
                    .setSection("升级弹窗")
                    .setType("CLICK")
                    .build()
                    .sendAsync(application);
        }

        @Override
        public void onShown(boolean forceUpgrade, String newVersion) {
            Map<String, String> params = new HashMap<String, String>(2);
            // The force flag is sent as the string 1 or 0.
            params.put("is_force", String.valueOf(forceUpgrade ? 1 : 0));
            params.put("new_version", newVersion);
            new PageViewEvent.Builder()
                    .setUrlTitle("升级弹窗")
                    .setExtra(params)
                    .build()
                    .sendAsync(application);
        }

        @Override
        public void onDismiss() {
        }

        @Override
        public void onError(String message) {
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        // Done ahead of super.onCreate so that UrlConfig and the web config are already set when
        // the superclass's onCreate runs.
        UrlConfig.init(this, "https://platform.arcade.example/platform");
        initWebConfig();
        super.onCreate(savedInstanceState);

        StatusBarUtil.setDarkStatusIcon(this, true);
        checkUpdate();
        showFailedIfOffline();
        trackStartPageView();
        // onGranted clears the phone-state declined mark when READ_PHONE_STATE is in its list,
        // onDenied sets it; lists without that permission change nothing.
        new PermissionDialog().request(this, true, new PermissionRequester.Callback() {
            @Override
            public void onGranted(List<String> permissions) {
                if (permissions != null && !permissions.isEmpty()
                        && permissions.contains(Manifest.permission.READ_PHONE_STATE)) {
                    StatisticManager.setPhoneStateDeclined(getApplicationContext(), false);
                }
            }

            @Override
            public void onDenied(List<String> deniedPermissions) {
                if (deniedPermissions != null && !deniedPermissions.isEmpty()
                        && deniedPermissions.contains(Manifest.permission.READ_PHONE_STATE)) {
                    StatisticManager.setPhoneStateDeclined(getApplicationContext(), true);
                }
            }
        });
        //有缓存的用户信息时恢复登录状态
        String cacheUserInfo = UserManager.getInstance().loadUserInfo(this);
        // A null or empty cache skips the restore.
        if (!TextUtils.isEmpty(cacheUserInfo)) {
            LoginManager.getInstance().onLoginSuccess(cacheUserInfo, false);
        }
    }

    /**
     * Logs one start-page view each time onCreate runs, with no extra parameters.
     */
    private void trackStartPageView() {
        new PageViewEvent.Builder()
                .setUrlTitle("启动页")
                .setExtra(null)
                .build()
                .sendAsync(this);
    }

    /**
     * 检查网络，不可用时显示失败页
     */
    private void showFailedIfOffline() {
        // loadView must already be set by initViews.
        boolean networkAvailable = checkNetwork();
        if (!networkAvailable) {
            loadView.showFailed();
        }
    }

    /**
     * 检查网络，不可用时提示
     *
     * @return 当前网络是否可用;
     */
    private boolean checkNetwork() {

        // Shows the network error toast as a side effect, so callers that also show the failed
        // view give the user both signals.
        boolean networkAvailable = NetUtil.isNetworkAvailable(HomeActivity.this);
        if (!networkAvailable) {
            ToastUtil.showToast(R.string.net_error);
            return false;
        }
        return true;
    }

    @Override
    protected void initViews() {
        super.initViews();
        loadView = (LoadDataView) findViewById(R.id.load_view);
        // Retry reloads the last URL stored by navigateTo, which runs the same network check
        // again.
        loadView.setRetryListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                navigateTo(url);
            }
        });
    }

    @Override
    public void navigateTo(String url) {

        // Null or empty URLs are dropped before any state changes.
        if(TextUtils.isEmpty(url)){
            return;
        }
        // Stored before the network check, so a later retry targets this URL even when this
        // attempt fails offline.
        this.url = url;
        boolean networkAvailable = checkNetwork();
        if (!networkAvailable) {
            loadView.showFailed();
            return;
        }
        super.navigateTo(url);
    }

    @Override
    protected View getRootView() {
        // The root view handed to the superclass is the load view itself.
        return findViewById(R.id.load_view);
    }


    private void checkUpdate() {
        //更新tag：xgame-渠道号
        String channel = AppInfo.getChannel();
        // The tag is xgame- plus the channel; for example, channel abc gives xgame-abc.
        String updateTag = String.format(Locale.getDefault(), "xgame-%s", channel);
        AppUpdateHelper.checkUpdate(this, new HomeUpgradeCallback(getApplication()), updateTag, true);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // For request code 101012, installs the pending APK only if package installs are now
        // allowed and a pending path exists; other codes only reach the superclass.
        if (requestCode == 101012) {
            if (AppUpdateHelper.canInstallPackages(getApplicationContext())) {
                if (!TextUtils.isEmpty(AppUpdateHelper.getPendingApkPath())) {
                    ApkDownloader.installApk(getApplicationContext(), AppUpdateHelper.getPendingApkPath());
                }
            }
        }
    }

    private void initWebConfig() {
        // Fills a WebConfig with app id, version, device id, package, channel, the user token, a
        // login JS bridge bound to this activity and device and network details, then passes it to
        // WebViewUtils with the JS object name CrazyAppClient.
        WebConfig webConfig = new WebConfig();
        webConfig.setAppId("YOUR_APP_ID");
        webConfig.setVersion("V1.00");
        webConfig.setDeviceId(DeviceUtils.getDeviceId(getApplicationContext(), 0));
        webConfig.setBag(getPackageName());
        webConfig.setDChannel(AppInfo.getChannel());
        webConfig.setPackageName(UserManager.getInstance().getToken());
        webConfig.setBridge(new LoginJsBridge().setActivity(this));
        webConfig.setSystemVersion(DeviceInfo.getOsVersion());
        webConfig.setNetwork("" + DeviceInfo.getNetworkType(this));
        webConfig.setAbTestId(DeviceInfo.getAndroidId(this));
        WebViewUtils.setJsObjectName(webConfig, "CrazyAppClient");
    }

    /**
     * 默认回退时的行为。
     */
    @Override
    protected void defaultBackPress() {
        // Exiting needs two presses at most 2000 ms apart: a press at t=0 shows the hint, a press
        // at t=1500 finishes, but a press at t=2500 shows the hint again and restarts the window
        // from 2500.
        if ((lastBackPressTime != 0) && ((System.currentTimeMillis() - lastBackPressTime) <= 2000)) {
            // 两秒内再次返回则退出
            finishPage();
        } else {
            lastBackPressTime = System.currentTimeMillis();
            showExitHint();
        }
    }

    /**
     * 提示再按一次退出
     */
    private void showExitHint() {
        ToastUtils.show(this, R.string.exit_app_hint);
    }

    /**
     * 结束当前页面
     */
    private void finishPage() {
        finish();
    }

    @Override
    protected String getDefaultUrl() {
        // The home URL comes from UrlConfig, which onCreate initializes with the platform base
        // address.
        return UrlConfig.getHomeUrl(this);
    }

    /**
     * The load callbacks drive the load view: start shows loading, progress passes on the value,
     * finish shows content and error shows failed.
     */
    @Override
    protected void onPageFinished() {
        super.onPageFinished();
        loadView.showContent();
    }

    @Override
    protected void onPageStarted() {
        super.onPageStarted();
        loadView.showLoading();
    }

    @Override
    protected void onProgressChanged(int newProgress) {
        super.onProgressChanged(newProgress);
        loadView.setProgress(newProgress);
    }

    @Override
    protected void onLoadError(int errorCode) {
        super.onLoadError(errorCode);
        loadView.showFailed();
    }

    @Override
    protected boolean shouldDelegateBackPress() {
        return true;
    }

    @Override
    protected int getCustomLayoutId() {
        return R.layout.home_activity;
    }
}
