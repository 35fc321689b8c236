package com.qihoo.gamecenter.gamepush.notification.b;

public interface DownloadCallback {
    /** The local path of the downloaded file, or null when the download failed. */
    void onDownloadFinished(String path);
}
