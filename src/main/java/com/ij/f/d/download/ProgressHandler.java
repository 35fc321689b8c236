package com.ij.f.d.download;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.ij.f.d.download.model.DownloadInfo;
import com.ij.f.d.download.state.DownloadState;

/**
 * Brings a DownloadThread's messages to the task's listener on the main thread: 100 progress
 * {millis, bytes}, 2 stopped, 3 done, 4 error (obj: the exception).
 */
public final class ProgressHandler extends Handler {
    private final DownloadTask task;
    private final DownloadInfo info;

    ProgressHandler(DownloadTask task, DownloadInfo info) {
        super(Looper.getMainLooper());
        this.task = task;
        this.info = info;
    }

    @Override
    public void handleMessage(Message msg) {
        info.downloadedSize = info.completedSize;
        switch (msg.what) {
            case 100:
                long[] step = (long[]) msg.obj;
                if (task.listener != null) {
                    task.listener.onProgress(info, step[0], step[1]);
                }
                break;
            case 2:
                // pause() put STOPPED in info for the thread: the listener hears the running task
                // stop, unless start() has run again since.
                if (info.state == DownloadState.STOPPED) {
                    info.state = DownloadState.STARTED;
                    change(DownloadState.STOPPED);
                }
                break;
            case 3:
                if (task.listener != null) {
                    task.listener.onProgress(info, info.elapsedTime, 0);
                }
                change(DownloadState.SUCCEED);
                break;
            case 4:
                if (task.listener != null) {
                    task.listener.onError(info, (Exception) msg.obj);
                }
                change(DownloadState.FAILED);
                break;
            default:
                break;
        }
    }

    /** Tells the listener first, so it still sees the state being left in info.state. */
    void change(DownloadState state) {
        if (task.listener != null) {
            task.listener.onStateChanged(info, state);
        }
        info.state = state;
    }
}
