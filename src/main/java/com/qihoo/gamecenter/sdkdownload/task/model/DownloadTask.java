package com.qihoo.gamecenter.sdkdownload.task.model;

import java.util.concurrent.Future;

/** One download: where from, where to, and how far it got. */
public class DownloadTask {
    public static final int STATUS_WAITING = 0;
    public static final int STATUS_RUNNING = 1;
    public static final int STATUS_DONE = 2;
    public static final int STATUS_CANCELED = 3;
    public static final int STATUS_FAILED = 4;

    public String url;
    public String hash;
    public String filePath;
    public long requiredSize;
    public long downloadedSize;
    public Future<?> future;
    public volatile int status = STATUS_WAITING;
}
