package com.xiaomi.update;

/**
 * 文件下载回调接口
 */

public interface DownloadCallback{
    /**
     * 下载文件成功
     *
     * @param apkPath apk文件路径
     */
    void onDownloaded(String apkPath);

    /**
     * 下载进度
     */
    void onProgress(int progress);

    /**
     * 无法下载或下载暂停、失败时回调
     */
    void onFinished();
}
