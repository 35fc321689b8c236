package com.ij.f.d.download.listener;

import com.ij.f.d.download.model.DownloadInfo;
import com.ij.f.d.download.state.DownloadState;

/**
 * Called on the main thread while a DownloadTask runs.
 */
public interface DownloadListener {
    /** millis and bytes since the previous progress report */
    void onProgress(DownloadInfo info, long millis, long bytes);

    void onStateChanged(DownloadInfo info, DownloadState state);

    void onError(DownloadInfo info, Exception e);
}
