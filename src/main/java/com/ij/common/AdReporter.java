/*
 * Sends ad and error reports to the ad manager. Every path ends in send, which starts a new thread
 * for each call and reads the current config on that thread. It fills a TotalReport with a type, a
 * message and a level, then passes it to AdManager.reportTotal. The private helpers differ only in
 * the fixed type and level pair they pass, and reportWithSerial adds a ReportData carrying channel
 * and serial number. Because each report gets its own thread, reports may arrive in a different
 * order than they were made.
 */
package com.ij.common;

import android.util.Log;

import com.ij.f.d.ad.FADConfig;
import com.ij.f.d.ad.FADSDK;
import com.ij.fad.data.ReportData;
import com.ij.fad.data.TotalReport;
import com.ij.f.d.response.AdManager;

public final class AdReporter {
    private static void reportStart(String packageName) {
        AdReporter.send(null, packageName, 0, 4);
    }

    private static void reportStartWithCode(String packageName, int type) {
        AdReporter.send(null, packageName, type, 4);
    }

    private static void reportWithChannel(String packageName, String channel) {
        reportWithSerial(packageName, channel, 4);
    }

    /** Reports an event (type 0 load, 1 loaded, 3 exposure, 4 click) of an ad slot of a platform (4 FAD, 5 KS). */
    public static void report(String unused, String posId, int type, int platform) {
        // The first argument is not forwarded: posId becomes the report's message, type its type
        // and platform its level.
        send(null, posId, type, platform);
    }

    /** Reports an error of an ad slot. */
    public static void report(String posId, String message, int platform) {
        // Example: report("p1", "timeout", 4) reaches send with a ReportData whose channel is
        // "timeout", plus message "p1", type 2 and level 4.
        reportWithSerial(posId, message, platform);
    }

    public static void reportWithSerial(String packageName, String channel, int errCode) {
        FADConfig fadConfig = FADSDK.getInstance().getFadConfig();
        // Unlike send, this returns without posting anything when no config is loaded.
        if (fadConfig == null) {
            Log.e("FADReport", "配置信息未找到", new Exception("FADConfig null"));
            return;
        }
        ReportData reportData = new ReportData();
        reportData.mediaCode = fadConfig.getMediaCode();
        reportData.channel = channel;
        reportData.serialNo = fadConfig.getSerialNo();
        // The type is fixed at 2 here, and the errCode argument ends up as the level, not the
        // type.
        AdReporter.send(reportData, packageName, 2, errCode);
    }

    private static void reportEnd(String param) {
        AdReporter.send(null, param, 0, 5);
    }

    private static void reportError(String param) {
        AdReporter.send(null, param, 3, 4);
    }

    private static void reportCrash(String param) {
        AdReporter.send(null, param, 3, 5);
    }

    private static void reportPlay(String param) {
        AdReporter.send(null, param, 1, 4);
    }

    private static void reportPause(String param) {
        AdReporter.send(null, param, 1, 5);
    }

    private static void reportDownload(String param) {
        AdReporter.send(null, param, 4, 4);
    }

    private static void reportInstall(String param) {
        AdReporter.send(null, param, 4, 5);
    }

    // Builds the total report on a background thread and posts it, even when no config is available.
    public static void send(final ReportData reportData, final String message, final int type, final
    int errcode) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                TotalReport param = new TotalReport();
                FADConfig fadConfig = FADSDK.getInstance().getFadConfig();
                // With no config, the TotalReport is posted with none of its fields set, so the
                // arguments of this call are dropped.
                if (fadConfig == null) {
                    Log.e("FADReport", "配置信息未找到", new Exception("FADConfig null"));
                } else {
                    param.mediaCode = fadConfig.getMediaCode();
                    param.packageName = fadConfig.getPackageName();
                    param.type = type;
                    param.message = message;
                    param.serialNo = fadConfig.getSerialNo();
                    param.level = errcode;
                    if (reportData != null) {
                        param.reportData = reportData;
                    }
                }
                AdManager.getInstance().reportTotal(param);
            }
        }).start();
    }
}
