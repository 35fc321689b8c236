package com.lanbevan.core;

import com.lanbevan.core.bean.DownloadInfo;

public interface UpdateListener {
    void onDownloadStateChange(DownloadInfo task, boolean forUpdate);

    void onDownloadComplete(DownloadInfo task);
}
