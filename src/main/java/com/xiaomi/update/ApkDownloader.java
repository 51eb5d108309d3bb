/*
 * Downloads an update APK through the system DownloadManager into the app's external files "apk"
 * folder, polls its progress once a second and reports to a DownloadCallback on the main thread.
 * download rejects a missing info, an already present file, an empty URL or missing storage before
 * calling enqueueDownload. enqueueDownload either reattaches to a job still running under the
 * stored downloadId or enqueues a new request and records its id. monitorDownload starts a
 * separate single-thread scheduler on each call, which stops itself on success, pause or failure.
 * The static helpers compute the same target path, so callers can check for the file or install it
 * without an instance.
 */
package com.xiaomi.update;

import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.content.FileProvider;
import android.text.TextUtils;

import com.xiaomi.d.appinfo.AppInfo;
import com.xiaomi.d.network.NetUtil;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledThreadPoolExecutor;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.TimeUnit;

/**
 * apk下载器
 */

public class ApkDownloader{
    /**
     * Held weakly so the downloader does not keep the context alive; every use re-reads it, so it
     * can turn null between steps.
     */
    private WeakReference<Context> contextRef;
    /**
     * Id returned by DownloadManager.enqueue. It starts at 0 and is read by both the running-job
     * check and the polling task, which ties those two together.
     */
    private long downloadId;

    /**
     * After the constructor this is only a storage-present flag holding the parent of the
     * Documents directory. enqueueDownload replaces it with the full file path that onDownloaded
     * later receives.
     */
    private String apkPath;
    /**
     * Bound to the main looper, so runOnMainThread delivers callbacks on the UI thread even though
     * polling runs on a worker thread.
     */
    private Handler mainHandler = new Handler(Looper.getMainLooper());


    public ApkDownloader(Context context){
        this.contextRef = new WeakReference<>(context);
        // The Documents external directory is only queried from KITKAT. Below that, apkPath stays
        // null and download always ends in onFinished.
        if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.KITKAT){
            File obbDirDocuments = context.getExternalFilesDir(Environment.DIRECTORY_DOCUMENTS);
            if(obbDirDocuments!=null){
                apkPath = obbDirDocuments.getPath();
            }
        }
        //截掉最后一级Documents目录；没有外部存储时apkPath保持null，download不会开始下载
        if(apkPath != null){
            // Example: ".../files/Documents" has its last separator before "Documents", so the
            // substring leaves ".../files".
            int index = apkPath.lastIndexOf(File.separator);
            apkPath = apkPath.substring(0, index);
        }
    }

    /**
     * Starts the package installer as a new task, so the context need not be an Activity. On N and
     * later a FileProvider content URI under the authority packageName + ".fileprovider" is used,
     * with a read grant, because file URIs cannot be shared with other apps there. Older releases
     * get a plain file URI.
     */
    public static void installApk(Context context, String filePath){
        Intent intent = new Intent();
        intent.setAction("android.intent.action.VIEW");
        intent.addCategory("android.intent.category.DEFAULT");
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

        Uri uri;
        File file = new File(filePath);
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.N){
            uri = FileProvider.getUriForFile(context,
                    context.getPackageName() + ".fileprovider", file);
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        }else{
            uri = Uri.fromFile(file);
        }
        intent.setDataAndType(uri, "application/vnd.android.package-archive");
        context.startActivity(intent);
    }

    /**
     * 判断Apk是否存在
     *
     * @return true 存在 false 不存在
     */
    public static boolean isApkDownloaded(Context context, String apkName){
        if(context == null){
            return false;
        }
        // Only existence is checked, so any file at that path counts, whatever its size or
        // completeness.
        return new File(getApkPath(context, apkName)).exists();
    }

    /**
     *  获取apk存放路径，context为空时返回null
     */
    public static String getApkPath(Context context, String apkName){
        if(context == null){
            return null;
        }
        String apkPath = "";
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT){
            File obbDirDocuments = context.getExternalFilesDir(Environment.DIRECTORY_DOCUMENTS);
            if(obbDirDocuments != null){
                apkPath = obbDirDocuments.getPath();
            }
        }
        //截掉最后一级Documents目录（没有外部存储时路径为空，不截）
        int index = apkPath.lastIndexOf(File.separator);
        if(index >= 0){
            apkPath = apkPath.substring(0, index);
        }

        // Example: ".../files" becomes ".../files/apk/" plus the built file name. This matches
        // what setDestinationInExternalFilesDir(context, "apk", name) writes, so the existence
        // check and the download agree.
        apkPath = apkPath + File.separator + "apk" + File.separator + buildApkFileName(apkName);
        return  apkPath;
    }

    /**
     * One builder for both the notification title and the destination, so the name always carries
     * the AppInfo.getExtra() prefix and the ".apk" suffix.
     */
    private static String buildApkFileName(String name){
        return AppInfo.getExtra() + name + ".apk";
    }

    /**
     * Returns false with no callback when the info is null or the file already exists. onFinished
     * fires only for an empty URL or missing storage. Otherwise the result is whatever
     * enqueueDownload returns.
     */
    public boolean download(DownloadInfo downloadInfo,DownloadCallback downloadCallback){
        if(downloadInfo == null){
            return false;
        }

        if(isApkDownloaded(contextRef.get(),downloadInfo.name)){
            return false;
        }

        if(TextUtils.isEmpty(downloadInfo.url) || apkPath == null){
            if(downloadCallback != null){
                downloadCallback.onFinished();
            }
            return false;
        }else{
            return enqueueDownload(downloadInfo,downloadCallback);
        }
    }

    /**
     * @param downloadCallback 下载回调
     *
     * @return true 已开始下载或监听已有任务，false 未能开始下载
     */
    private boolean enqueueDownload(DownloadInfo downloadInfo,final DownloadCallback downloadCallback){
        // Context gone, no network or no DownloadManager all return false without notifying the
        // callback.
        if(contextRef.get() == null){
            return false;
        }
        // 判断网络是否连接
        if(!NetUtil.isNetworkAvailable(contextRef.get())){
            return false;
        }
        DownloadManager downloadManager = (DownloadManager) contextRef.get().getSystemService(Context.DOWNLOAD_SERVICE);
        // 检测当前是否有相同的apk下载任务存在
        DownloadManager.Query query = new DownloadManager.Query();
        // Only a job under the previous id that is still RUNNING is reattached. A pending or
        // paused job is not matched, so a new request is enqueued.
        query.setFilterById(downloadId);
        query.setFilterByStatus(DownloadManager.STATUS_RUNNING);
        if(downloadManager == null){
            return false;
        }
        Cursor cursor = downloadManager.query(query);
        if(cursor.moveToNext()){
            // Reattaching starts another monitor, with its own scheduler, beside any earlier one.
            monitorDownload(downloadCallback);
        }else{
            // 创建下载任务
            DownloadManager.Request request = new DownloadManager.Request(Uri.parse(downloadInfo.url));
            // 设置允许使用的网络类型
            request.setAllowedNetworkTypes(DownloadManager.Request.NETWORK_MOBILE | DownloadManager.Request.NETWORK_WIFI);
            request.setVisibleInDownloadsUi(true);
            // 通知栏显示模式和title
            request.setTitle(buildApkFileName(downloadInfo.name));
            request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE);
            // sdcard路径
            apkPath = getApkPath(contextRef.get(), downloadInfo.name);
            request.setDestinationInExternalFilesDir(contextRef.get(), "apk", buildApkFileName(downloadInfo.name));
            downloadId = downloadManager.enqueue(request);
            monitorDownload(downloadCallback);
        }
        // Closed on both branches. True means monitoring has started, not that the download
        // finished.
        cursor.close();
        return true;
    }

    /**
     * 下载进度监听，下载暂停/失败后，remove掉当前下载任务
     */
    private void monitorDownload(final DownloadCallback downloadCallback){
        // 创建单线程的ScheduledThreadPoolExecutor，每隔1秒进行一次对下载进度的查询
        ThreadFactory threadFactory = newThreadFactory("apk_download_thread", true, Thread.MAX_PRIORITY);
        // One scheduler per call, shut down only on success, pause or failure. A job that stays
        // pending or running keeps being polled every second.
        final ScheduledExecutorService scheduledExecutor = new ScheduledThreadPoolExecutor(1, threadFactory);
        final Runnable runnable = new Runnable(){
            // Looked up lazily on the first tick and cached for later ticks.
            private DownloadManager downloadManager;

            @Override
            public void run(){
                if(downloadManager == null){
                    downloadManager = (DownloadManager) contextRef.get().getSystemService(Context.DOWNLOAD_SERVICE);
                }

                DownloadManager.Query query = new DownloadManager.Query();
                query.setFilterById(downloadId);
                Cursor cursor = downloadManager.query(query);
                // When the row is missing, for example after the user removes the job, nothing is
                // reported and polling continues.
                if(cursor.moveToFirst()){
                    int result = cursor.getInt(cursor.getColumnIndex(DownloadManager.COLUMN_STATUS));
                    final int bytesSoFar = cursor.getInt(cursor.getColumnIndexOrThrow(DownloadManager.COLUMN_BYTES_DOWNLOADED_SO_FAR));
                    final int totalSize = cursor.getInt(cursor.getColumnIndexOrThrow(DownloadManager.COLUMN_TOTAL_SIZE_BYTES));

                    if(downloadCallback != null){
                        runOnMainThread(new Runnable(){
                            @Override
                            public void run(){
                                // Long arithmetic keeps bytesSoFar * 100 from overflowing. For
                                // example, 5,000,000 of 20,000,000 bytes gives 25. Progress is
                                // posted on every tick before the status check, so the same queue
                                // delivers it ahead of onDownloaded or onFinished.
                                downloadCallback.onProgress((int) (bytesSoFar * 100L / totalSize));
                            }
                        });
                    }

                    switch(result){
                        case DownloadManager.STATUS_SUCCESSFUL:
                            //下载文件成功回调
                            if(downloadCallback != null){
                                runOnMainThread(new Runnable(){
                                    @Override
                                    public void run(){
                                        downloadCallback.onDownloaded(apkPath);
                                    }
                                });
                            }
                            // 关闭调度器
                            scheduledExecutor.shutdown();
                            break;
                        case DownloadManager.STATUS_PAUSED:
                        // A pause is treated like a failure: the job is removed, so it cannot
                        // resume, and the caller gets onFinished.
                        case DownloadManager.STATUS_FAILED:
                            // 下载暂停或失败
                            // 删除当前下载中的任务
                            downloadManager.remove(downloadId);
                            // 关闭调度器
                            scheduledExecutor.shutdown();
                            if(downloadCallback != null){
                                runOnMainThread(new Runnable(){
                                    @Override
                                    public void run(){
                                        downloadCallback.onFinished();
                                    }
                                });
                            }
                            break;
                        case DownloadManager.STATUS_RUNNING:
                            // 下载中
                            break;
                        case DownloadManager.STATUS_PENDING:
                            // 等待下载
                            break;
                    }
                }
                cursor.close();
            }
        };
        // The first poll runs one second after start, then every second at a fixed rate.
        scheduledExecutor.scheduleAtFixedRate(runnable, 1, 1, TimeUnit.SECONDS);
    }

    /**
     * Threads are named, daemon and at the requested priority. Daemon threads do not keep the JVM
     * alive.
     */
    private ThreadFactory newThreadFactory(final String threadName, final boolean daemon, final int priority){
        return new ThreadFactory(){
            @Override
            public Thread newThread(Runnable runnable){
                Thread result = new Thread(runnable);
                result.setName(threadName);
                result.setDaemon(daemon);
                result.setPriority(priority);
                return result;
            }
        };
    }

    private void runOnMainThread(Runnable action){
        mainHandler.post(action);
    }
}
