package com.qihoo.gamecenter.sdkdownload.utils.download;

import com.qihoo.gamecenter.sdkdownload.task.model.DownloadTask;

public interface DownloadListener {
    void onProgress(DownloadTask task, long downloaded, long total);

    /** The task's status changed to done, canceled or failed. */
    void onStatusChanged(DownloadTask task);
}
