package com.lanbevan.download;

import com.lanbevan.utils.ApkUtils;
import com.lanbevan.utils.AppContext;
import com.lanbevan.utils.Logger;
import com.lanbevan.utils.PathUtils;

/** Runs on the main thread once a download is in place; a forced update goes straight to the installer. */
class PostRunnable implements Runnable {
    final DownloadCompleteHandler handler;
    final String fileName;

    PostRunnable(DownloadCompleteHandler handler, String fileName) {
        this.handler = handler;
        this.fileName = fileName;
    }

    @Override
    public void run() {
        Logger.d("DownloadManager", "finished " + fileName);
        if (handler.force) {
            ApkUtils.install(AppContext.getContext(), PathUtils.getTargetPath(fileName));
        }
    }
}
