package com.lanbevan.utils.downloader;

/** A download in progress; path is the file it is written to. */
public class DownloadTask {
    public String path;
}
