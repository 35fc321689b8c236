package com.ij.f.d.download;

import android.content.Context;

import com.ij.f.d.download.config.DownloadOptions;
import com.ij.f.d.download.listener.DownloadListener;
import com.ij.f.d.download.model.DownloadInfo;
import com.ij.f.d.download.state.DownloadState;

/**
 * Downloads one URL into a folder on a DownloadThread. pause() stops it after the current
 * buffer; start() again downloads the file anew.
 */
public class DownloadTask {
    private final DownloadOptions options = new DownloadOptions();
    private final DownloadInfo info = new DownloadInfo();
    private final ProgressHandler handler = new ProgressHandler(this, info);
    public DownloadListener listener;

    public DownloadTask(Context context) {
    }

    public DownloadTask setUrl(String url) {
        info.url = url;
        return this;
    }

    public DownloadTask setFileName(String fileName) {
        info.setFileName(fileName);
        return this;
    }

    public DownloadTask setSavePath(String path) {
        info.savePath = path;
        info.saveDir = path;
        info.dir = path;
        return this;
    }

    public DownloadTask setDir(String dir) {
        return setSavePath(dir);
    }

    public void start() {
        info.completedSize = 0;
        info.totalSize = 0;
        handler.change(DownloadState.STARTED);
        new DownloadThread(options, info, handler).start();
    }

    public void pause() {
        info.state = DownloadState.STOPPED;
    }
}
