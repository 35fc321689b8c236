package com.ij.f.d.ad.down;

import com.ij.f.d.download.model.DownloadInfo;

/**
 * Follows an APK download of the download service, registered in AdCache under the APK's URL.
 */
public interface DownloadStsInterface {
    void started(DownloadInfo info);

    void paused(DownloadInfo info);

    void progress(DownloadInfo info, int progress);

    void stoped(DownloadInfo info);

    void completed(DownloadInfo info);

    void installing(DownloadInfo info);

    void installed(String packageName);

    void failed(DownloadInfo info);

    void resumed(DownloadInfo info);
}
