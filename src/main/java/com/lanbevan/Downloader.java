package com.lanbevan;

import android.content.Context;

import com.lanbevan.core.bean.DownloadInfo;
import com.lanbevan.utils.ApkUtils;

public class Downloader {
    private static final Downloader instance = new Downloader();

    public static Downloader getInstance() {
        return instance;
    }

    /** Offers the downloaded APK to the installer. */
    public boolean install(Context context, DownloadInfo task) {
        return ApkUtils.install(context, task.filePath);
    }
}
