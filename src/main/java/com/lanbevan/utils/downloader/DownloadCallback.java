package com.lanbevan.utils.downloader;

public interface DownloadCallback {
    int onDownloadFinished(DownloadTask task, boolean hasBlock);

    boolean shouldRetry(DownloadTask task);

    int onProgress(DownloadTask task);
}
