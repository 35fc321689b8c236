package com.ij.f.d.download.model;

import com.ij.f.d.download.state.DownloadState;

/**
 * One download: written to dir + tempFileName, which the finished download's owner renames to
 * dir + fileName. savePath, saveDir and dir are the same folder (ending in "/"); localFileName is
 * tempFileName; downloadedSize follows completedSize on the main thread.
 */
public class DownloadInfo {
    public String url;
    public String fileName;
    public String tempFileName;
    public String localFileName;
    public String savePath;
    public String saveDir;
    public String dir;
    public long totalSize;
    public volatile long completedSize;
    public long downloadedSize;
    public long elapsedTime;
    public volatile DownloadState state = DownloadState.NEW;

    public void setFileName(String fileName) {
        this.fileName = fileName;
        this.tempFileName = fileName + ".tmp";
        this.localFileName = tempFileName;
    }

    @Override
    public String toString() {
        return "DownloadInfo{url=" + url + ", file=" + dir + fileName + ", " + completedSize + "/" + totalSize + ", " + state + "}";
    }
}
