/*
 * Shows a fixed-size modal dialog that offers the upgrade described by an AppUpdateModel, then
 * carries out whatever the user chooses. On confirm, it installs an APK that is already on disk,
 * or starts a download. The download's callbacks drive the progress views and pass the finished
 * file to the install step. On cancel, it either ends the process (forced upgrade) or records the
 * dismissal and closes. The forced flag is read once and decides the text, button labels,
 * in-dialog progress and how a failed download is reported.
 */
package com.xiaomi.upgrade.ui;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.mi.crazygame.uis.utils.DensityUtils;
import com.xiaomi.d.network.DataHelper;
import com.xiaomi.update.ApkDownloader;
import com.xiaomi.update.AppUpdateHelper;
import com.xiaomi.update.AppUpdateModel;
import com.xiaomi.update.DownloadCallback;
import com.xiaomi.update.DownloadInfo;
import com.xiaomi.upgrade.R;

import java.util.Locale;

public class UpgradeDialog extends Dialog implements View.OnClickListener {

    private Activity activity;
    private AppUpdateModel upgradeInfo;
    /**
     * Set once in the constructor from upgradeInfo; setupViews, onCancel, startUpgrade and the
     * download callback all branch on it.
     */
    private boolean forceUpgrade;
    /**
     * May be null; every use is null-checked, and only onConfirm and onCancel are ever called
     * here.
     */
    private UpgradeCallback callback;
    /**
     * Appended to downloadUrlPrefix to build the download URL in startDownload.
     */
    private String savePathSuffix;

    private TextView downloadTipTv;
    private TextView upgradeDescriptionTv;
    private TextView upgradeTipTv;
    private TextView cancelTv;
    private TextView confirmTv;
    private TextView downloadProgressTv;
    private ViewGroup operationLayout;
    private ProgressBar downloadProgressBar;


    /**
     * When progress is hidden, picks VISIBLE or INVISIBLE for the size tip; INVISIBLE keeps the
     * tip's space in the layout.
     */
    private boolean showUpgradeTip;

    private UpgradeDialog(Context context, int themeResId) {
        super(context, themeResId);
    }

    /**
     * Fields are assigned before initViews because setupViews reads activity, upgradeInfo,
     * forceUpgrade and showUpgradeTip.
     */
    public UpgradeDialog(Activity activity, AppUpdateModel upgradeInfo, String savePathSuffix, UpgradeCallback callback, boolean showUpgradeTip) {
        this(activity, R.style.dialog_theme);

        this.activity = activity;
        this.upgradeInfo = upgradeInfo;
        this.callback = callback;
        this.forceUpgrade = AppUpdateHelper.isForceUpdate(this.upgradeInfo);
        this.savePathSuffix = savePathSuffix;
        this.showUpgradeTip = showUpgradeTip;

        initViews();
    }

    private void initViews() {
        View contentView = LayoutInflater.from(getContext()).inflate(R.layout.dialog_app_upgrade, null);

        downloadTipTv = (TextView) contentView.findViewById(R.id.download_tip_tv);
        upgradeDescriptionTv = (TextView) contentView.findViewById(R.id.upgrade_description_tv);
        upgradeTipTv = (TextView) contentView.findViewById(R.id.upgrade_tip_tv);
        cancelTv = (TextView) contentView.findViewById(R.id.cancel_tv);
        confirmTv = (TextView) contentView.findViewById(R.id.confirm_tv);
        downloadProgressTv = (TextView) contentView.findViewById(R.id.download_progress_tv);
        operationLayout = (ViewGroup) contentView.findViewById(R.id.operation_ll);
        downloadProgressBar = (ProgressBar) contentView.findViewById(R.id.download_progress_bar);

        setupViews();

        // Must run before setContentView; Android throws if a window feature is requested after
        // content is added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(contentView);

        Window window = getWindow();
        assert window != null;

        window.setGravity(Gravity.CENTER);
        WindowManager.LayoutParams layoutParams = window.getAttributes();
        // Width and height are fixed at 270 and 320 passed through DensityUtils.dip2px, so the
        // window does not wrap its content.
        layoutParams.width = DensityUtils.dip2px(activity, 270.0F);
        layoutParams.height = DensityUtils.dip2px(activity, 320.0F);
        window.setAttributes(layoutParams);
        // Together with the back-key listener, this leaves the buttons and the install path as the
        // only ways the dialog closes.
        setCanceledOnTouchOutside(false);
    }

    private void setupViews() {
        // The size tip is only filled when packageSize is non-empty; otherwise the layout's own
        // text stays.
        if (!DataHelper.isEmpty(upgradeInfo.packageSize)) {
            upgradeTipTv.setText(activity.getString(R.string.upgrade_size, upgradeInfo.packageSize));
        }

        upgradeDescriptionTv.setText(forceUpgrade ? upgradeInfo.requiredRemark : upgradeInfo.normalRemark);

        // The label only reflects whether the APK is on disk now; startUpgrade checks again at
        // click time.
        boolean tryInstall = ApkDownloader.isApkDownloaded(getContext(), upgradeInfo.versionLatest);
        confirmTv.setText(tryInstall ? R.string.upgrade_without_flow : R.string.upgrade);
        cancelTv.setText(forceUpgrade ? R.string.exit : R.string.cancel);

        cancelTv.setOnClickListener(this);
        confirmTv.setOnClickListener(this);

        // Starts in button mode, not progress mode.
        showDownloadProgress(false);

        // Swallow the back key so the dialog cannot be dismissed with it
        setOnKeyListener(new OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                // Returns true, consuming the event, for the first back press; other keys and
                // repeated back events return false.
                return keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0;
            }
        });
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.cancel_tv) {
            onCancel();
        } else if (id == R.id.confirm_tv) {
            onConfirm();
        }
    }


    /**
     * The upgrade starts before the callback runs, so the listener may find the dialog already
     * dismissed.
     */
    private void onConfirm() {
        startUpgrade();
        if (callback != null) {
            callback.onConfirm(forceUpgrade);
        }
    }

    private void onCancel() {
        if (callback != null) {
            callback.onCancel(forceUpgrade);
        }
        if (forceUpgrade) {
            // The callback is notified first because System.exit(0) ends the process.
            System.exit(0);
        } else {
            AppUpdateHelper.recordDialogDismiss(activity, upgradeInfo);
            dismiss();
        }
    }

    private void updateProgress(int progress) {
        // A progress of 42 shows "42%" and sets the bar to 42.
        downloadProgressTv.setText(String.format(Locale.getDefault(), "%d%%", progress));
        downloadProgressBar.setProgress(progress);
    }

    private void installApk(Context context, String filePath) {
        // The dialog is always dismissed before installing, on both the settings route and the
        // direct route.
        dismiss();
        boolean canInstall = AppUpdateHelper.canInstallPackages(context);
        // Cleared first, so a path is only kept when the settings route below sets it.
        AppUpdateHelper.setPendingApkPath("");
        if (!canInstall) {
            // Below API 26, or when installing is already allowed, execution falls through to the
            // direct install.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                Uri packageURI = Uri.parse("package:" + activity.getPackageName());
                Intent intent = new Intent("android.settings.MANAGE_UNKNOWN_APP_SOURCES", packageURI);
                // Opens the unknown-sources setting for this package and stores filePath, so the
                // install can be resumed after the setting changes.
                activity.startActivityForResult(intent, 101012);
                AppUpdateHelper.setPendingApkPath(filePath);
                return;
            }

        }
        ApkDownloader.installApk(getContext(), filePath);

    }

    private void startUpgrade() {
        if (ApkDownloader.isApkDownloaded(getContext(), upgradeInfo.versionLatest)) {
            installApk(getContext(), ApkDownloader.getApkPath(getContext(), upgradeInfo.versionLatest));
        } else {
            // A forced upgrade keeps the dialog open with progress views. Otherwise the dialog
            // closes, and the download runs on with only a toast shown.
            if (forceUpgrade) {
                showDownloadProgress(true);
            } else {
                dismiss();
                Toast.makeText(getContext(), R.string.upgrade_download_apk_bg, Toast.LENGTH_SHORT).show();
            }
            startDownload(getContext(), upgradeInfo, new DownloadCallback() {

                @Override
                public void onDownloaded(String filePath) {
                    // This also serves the non-forced case, where the dialog is already gone.
                    installApk(getContext(), filePath);
                }

                @Override
                public void onFinished() {
                    // Treated as a failed download: a forced upgrade restores the buttons so the
                    // user can retry or exit.
                    if (forceUpgrade) {
                        Toast.makeText(getContext(), R.string.upgrade_download_apk_fail_force, Toast.LENGTH_SHORT).show();
                        showDownloadProgress(false);
                    } else {
                        Toast.makeText(getContext(), R.string.upgrade_download_apk_fail, Toast.LENGTH_SHORT).show();
                    }
                }

                @Override
                public void onProgress(int progress) {
                    updateProgress(progress);
                }
            });
        }
    }

    // true hides the buttons and shows the download progress views
    private void showDownloadProgress(boolean b) {
        operationLayout.setVisibility(b ? View.GONE : View.VISIBLE);
        if (b) {
            upgradeTipTv.setVisibility(View.GONE);
        } else {
            upgradeTipTv.setVisibility(showUpgradeTip ? View.VISIBLE : View.INVISIBLE);
        }
        downloadTipTv.setVisibility(b ? View.VISIBLE : View.GONE);
        downloadProgressBar.setVisibility(b ? View.VISIBLE : View.GONE);
        downloadProgressTv.setVisibility(b ? View.VISIBLE : View.GONE);
    }

    /**
     * Only onConfirm and onCancel are invoked in this class.
     */
    public interface UpgradeCallback {
        void onDismiss();

        void onError(String message);

        void onConfirm(boolean isForceUpgrade);

        void onCancel(boolean isForceUpgrade);

        void onShown(boolean isForceUpgrade, String newVersion);
    }

    private void startDownload(Context context, AppUpdateModel upgradeInfo, DownloadCallback callback) {
        ApkDownloader downloader = new ApkDownloader(context);
        DownloadInfo downloadInfo = new DownloadInfo();
        // The name is versionLatest, the same key isApkDownloaded and getApkPath take. The URL is
        // a plain concatenation: prefix "dl/" and suffix "game.apk" give "dl/game.apk".
        downloadInfo.name = upgradeInfo.versionLatest;
        downloadInfo.url = upgradeInfo.downloadUrlPrefix + savePathSuffix;
        downloader.download(downloadInfo, callback);
    }

}
