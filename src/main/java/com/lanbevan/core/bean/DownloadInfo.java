package com.lanbevan.core.bean;

/** One download: what to fetch, where it goes and how far it got. */
public class DownloadInfo {
    public String title;
    public String mimeType;
    public String extra;
    public String dir;
    public String fileName;
    public String patchUrl;
    public String patchMd5;
    public String url;
    public String path;
    public String sourceUrl;
    public String filePath;
    public int status;
    public int type;
    public long totalSize;
    public long downloadedSize;
    public long patchSize;
    public long size;
    public boolean autoInstall;
}
