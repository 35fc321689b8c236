package com.lanbevan.utils.appstore;

import android.content.Context;

import com.lanbevan.utils.Logger;

import java.net.HttpURLConnection;
import java.net.URL;

/** Sends one app-store report: a GET of its URL. */
class ReportThread extends Thread {
    private final Context context;
    private final String pkg;
    private final String qz;

    ReportThread(Context context, String pkg, String qz) {
        this.context = context;
        this.pkg = pkg;
        this.qz = qz;
    }

    @Override
    public void run() {
        try {
            HttpURLConnection conn = (HttpURLConnection) new URL(AppStoreHelper.buildUrl(context, pkg, qz)).openConnection();
            conn.setConnectTimeout(15000);
            conn.setReadTimeout(15000);
            Logger.d("ReportThread", pkg + " report " + conn.getResponseCode());
            conn.disconnect();
        } catch (Exception e) {
            Logger.d("ReportThread", pkg + " report failed " + e);
        }
    }
}
