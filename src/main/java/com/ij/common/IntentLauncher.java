package com.ij.common;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import com.ij.f.d.download.service.FADDLService;

public final class IntentLauncher {

    public static void openBrowser(Context context, String url) {
        if (context == null || TextUtils.isEmpty(url)) {
            return;
        }
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            context.startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /** Has FADDLService download (or, on a repeated call, pause/resume/install) an APK. */
    public static void startDownloadService(Context context, String url, String name) {
        if (context == null || TextUtils.isEmpty(url)) {
            return;
        }
        Intent intent = new Intent(context, FADDLService.class);
        intent.putExtra("apk_url", url);
        intent.putExtra("apk_name", name);
        context.startService(intent);
    }
}
