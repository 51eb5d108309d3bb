/*
 * Name and URL for ApkDownloader.download; name also forms the file name.
 */
package com.xiaomi.update;

public class DownloadInfo{
    public String name;
    public String url;
}
