/*
 * Asks the server for version info and decides whether to show UpgradeDialog. checkUpdate sends
 * GET "app/version/info", and UpdateResponseObserver receives the AppUpdateModel. The observer
 * drops the result if the Activity is gone or finishing, names the APK
 * "<apkName>-<versionLatest>.apk" and passes it to showUpdateDialog. That method compares the
 * installed version with versionLatest and versionLowest. For a non-forced update it also consults
 * the last dismissal, which recordDialogDismiss stores under "update_dialog_close_info". Outcomes
 * reach the callback as onShown, onDismiss or onError.
 */
package com.xiaomi.update;

import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.text.TextUtils;

import com.xiaomi.d.appinfo.AppInfo;
import com.xiaomi.d.log.Logger;
import com.xiaomi.d.network.DataHelper;
import com.xiaomi.d.network.SpUtil;
import com.xiaomi.upgrade.ui.UpgradeDialog;
import com.xiaomi.xmnetworklib.XMHttpService;
import com.xiaomi.xmnetworklib.error.ErrorConverter;
import com.xiaomi.xmnetworklib.observer.XMBaseObserver;

import java.lang.ref.WeakReference;
import java.util.Locale;

/**
 * 版本更新辅助工具类
 */

public class AppUpdateHelper{
    /**
     * Only stored and returned here; it starts as an empty string.
     */
    private static String pendingApkPath = "";

    public static String getPendingApkPath(){
        return pendingApkPath;
    }

    public static void setPendingApkPath(String pendingApkPath){
        AppUpdateHelper.pendingApkPath = pendingApkPath;
    }


    /**
     * 判断是否需要强制更新
     *
     * @return 强制更新 true 非强制更新 false
     */
    public static boolean isForceUpdate(AppUpdateModel data){
        // Forced when the installed version is older than versionLowest. For example, installed
        // "2.3" against lowest "2.10" compares 3 < 10, so the update is forced. A null or empty
        // lowest never forces.
        return data != null && !DataHelper.isEmpty(data.versionLowest)
               && compareVersions(AppInfo.getVersionName(), data.versionLowest) < 0;
    }

    /**
     * 判断是否新版本
     *
     * @return true 新版本 false 旧版本
     */
    private static boolean hasNewVersion(AppUpdateModel data){
        // Expects a non-null versionLatest, because compareVersions splits both strings.
        return compareVersions(AppInfo.getVersionName(), data.versionLatest) < 0;
    }

    /**
     * 按"."分段比较版本号，数字段按数值比较（1.9 早于 1.10），缺少的段按 0 算
     */
    private static int compareVersions(String version, String other){
        // Example: "1.9" against "1.10" is equal at 1, then 9 < 10 gives a negative result. "1.0"
        // against "1" pads the missing segment with "0" and returns 0. Non-numeric segments such
        // as "2b" are compared as strings.
        String[] parts = version.split("\\.");
        String[] otherParts = other.split("\\.");
        for(int i = 0; i < Math.max(parts.length, otherParts.length); i++){
            String part = i < parts.length ? parts[i] : "0";
            String otherPart = i < otherParts.length ? otherParts[i] : "0";
            // At most 18 digits always fits in a long, so parseLong cannot overflow.
            int result = part.matches("\\d{1,18}") && otherPart.matches("\\d{1,18}")
                         ? Long.compare(Long.parseLong(part), Long.parseLong(otherPart)) : part.compareTo(otherPart);
            if(result != 0){
                return result;
            }
        }
        return 0;
    }

    /**
     * 判断是否显示升级对话框
     *
     * @return true 显示 false 不显示
     */
    private static boolean shouldShowDialog(Context context,AppUpdateModel data){
        boolean show = true;
        // Stored as "<versionLatest>-<millis>". The dialog is hidden only when the stored version
        // equals the current latest and the updateDays interval has not yet passed. For example,
        // updateDays 3 gives 259,200,000 ms, and 0 shows the dialog again after any delay.
        String info = SpUtil.getString(context,"update_dialog_close_info","");
        if(!TextUtils.isEmpty(info)){
            String[] infoArray = info.split("-");
            if(infoArray[0].equals(data.versionLatest)){
                show = false;
                long lastTime = Long.valueOf(infoArray[1]);
                long interval = data.updateDays * 24L * 60 * 60 * 1000;
                if(System.currentTimeMillis() - lastTime > interval){
                    show = true;
                }
            }
        }
        return show;
    }

    public static void recordDialogDismiss(Context context,AppUpdateModel data){
        // A later versionLatest no longer matches the stored first segment, so a newer release is
        // shown again at once.
        SpUtil.putString(context,"update_dialog_close_info",data.versionLatest + "-" + System.currentTimeMillis());
    }


    private static void showUpdateDialog(Activity activity,AppUpdateModel data,String apkName,final UpgradeDialog.UpgradeCallback upgradeCallback,boolean showAtOnce){
        if(data == null || !hasNewVersion(data)){
            if(upgradeCallback != null){
                upgradeCallback.onDismiss();
            }
            return;
        }
        Logger.d("AppUpdateHelper",data.toString());
        boolean isForce = isForceUpdate(data);
        // Forced updates bypass the dismissal record.
        boolean shouldShowDialog = isForce || shouldShowDialog(activity.getApplicationContext(),data);
        if(shouldShowDialog){
            new UpgradeDialog(activity,data,apkName,upgradeCallback,showAtOnce).show();
            if(upgradeCallback != null){
                upgradeCallback.onShown(isForce,data.versionLatest);
            }
        }else{
            if(upgradeCallback != null){
                upgradeCallback.onDismiss();
            }
        }
    }

    public static void checkUpdate(Activity activity,final UpgradeDialog.UpgradeCallback upgradeCallback,String apkName,boolean showAtOnce){
        // Asynchronous. The result arrives in UpdateResponseObserver, which holds the Activity
        // weakly.
        XMHttpService.getInstance(activity.getApplication()).requestGet("app/version/info",null,new UpdateResponseObserver(activity,upgradeCallback,apkName,showAtOnce));
    }

    public static boolean canInstallPackages(Context context){
        // Before O there is no per-app install-sources permission, so true is returned.
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.O ?
                context.getPackageManager().canRequestPackageInstalls() : true;
    }

    /**
     * Keeps the Activity in a weak reference so a pending response does not hold it alive.
     */
    static class UpdateResponseObserver extends XMBaseObserver<AppUpdateModel>{
        WeakReference<Activity> activityRef;
        UpgradeDialog.UpgradeCallback callback;
        String apkName;
        boolean showAtOnce;

        @Override
        public void onSuccess(Object object){
            // The cast assumes the network layer delivers an AppUpdateModel.
            handleUpdateInfo((AppUpdateModel) object);
        }

        UpdateResponseObserver(Activity activity, UpgradeDialog.UpgradeCallback callback,String apkName,boolean showAtOnce){
            this.activityRef = new WeakReference<>(activity);
            this.callback = callback;
            this.apkName = apkName;
            this.showAtOnce = showAtOnce;
        }

        public void handleUpdateInfo(AppUpdateModel data){
            Activity activity = activityRef.get();
            // isDestroyed is only available from JELLY_BEAN_MR1. Below that, only the null and
            // finishing checks apply.
            if(activity == null || (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1 && activity.isDestroyed())){
                if(callback != null){
                    callback.onError("activity 被回收了！");
                }
                return;
            }
            if(activity.isFinishing()){
                if(callback != null){
                    callback.onError("activity 被回收了！");
                }
                return;
            }

            if(data != null){
                // Example: apkName "app" and versionLatest "3.2.0" give "app-3.2.0.apk".
                String apkName = String.format(Locale.getDefault(), "%s-%s.apk", this.apkName, data.versionLatest); // apk存放命名格式：名称-版本号.apk
                showUpdateDialog(activity,data,apkName,callback,showAtOnce); //判断是否显示升级对话框
            }else if(callback != null){
                callback.onDismiss();
            }
        }

        @Override
        public void onError(ErrorConverter.NetworkException exception){
            if(callback != null){
                // The network error's message is forwarded unchanged.
                callback.onError(exception.message);
            }
        }
    }
}
