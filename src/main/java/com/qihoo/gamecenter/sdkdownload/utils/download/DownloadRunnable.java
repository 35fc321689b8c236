package com.qihoo.gamecenter.sdkdownload.utils.download;

import android.content.Context;

import com.qihoo.gamecenter.sdkdownload.task.model.DownloadTask;
import com.qihoo.gamecenter.sdkdownload.utils.DebugUtils;
import com.qihoo.gamecenter.sdkdownload.utils.FileUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/** Downloads a task's URL to its file, reporting progress, until done or canceled. */
public class DownloadRunnable implements Runnable {
    private static final String TAG = "DownloadRunnable";
    private final Context context;
    private final DownloadTask task;
    private final DownloadListener listener;

    public DownloadRunnable(Context context, DownloadTask task, DownloadListener listener) {
        this.context = context;
        this.task = task;
        this.listener = listener;
    }

    @Override
    public void run() {
        task.status = DownloadTask.STATUS_RUNNING;
        File file = new File(task.filePath);
        HttpURLConnection conn = null;
        try {
            FileUtils.ensureParentDirectory(file);
            conn = (HttpURLConnection) new URL(task.url).openConnection();
            long total = conn.getContentLengthLong();
            try (InputStream in = conn.getInputStream(); OutputStream out = new FileOutputStream(file)) {
                byte[] buffer = new byte[8192];
                int n;
                while ((n = in.read(buffer)) != -1) {
                    if (task.status == DownloadTask.STATUS_CANCELED || Thread.currentThread().isInterrupted()) {
                        break;
                    }
                    out.write(buffer, 0, n);
                    task.downloadedSize += n;
                    if (listener != null) {
                        listener.onProgress(task, task.downloadedSize, total);
                    }
                }
            }
            if (task.status == DownloadTask.STATUS_RUNNING && !Thread.currentThread().isInterrupted()) {
                task.status = DownloadTask.STATUS_DONE;
            } else {
                task.status = DownloadTask.STATUS_CANCELED;
                FileUtils.deleteFile(task.filePath);
            }
        } catch (Exception e) {
            DebugUtils.log(TAG, "download " + task.url + ": " + e);
            task.status = task.status == DownloadTask.STATUS_CANCELED ? task.status : DownloadTask.STATUS_FAILED;
            FileUtils.deleteFile(task.filePath);
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
        }
        if (listener != null) {
            listener.onStatusChanged(task);
        }
    }
}
