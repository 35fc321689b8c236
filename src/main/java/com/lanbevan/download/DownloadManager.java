package com.lanbevan.download;

import android.os.Handler;
import android.os.Looper;

public class DownloadManager {
    final Handler handler = new Handler(Looper.getMainLooper());
}
