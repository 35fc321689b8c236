/*
 * Sends each uncaught exception as a fatal report and then passes the crash on. register must run
 * first: it keeps the previous default handler and installs the singleton in its place. On a
 * crash, uncaughtException raises a per-day counter in preferences and stops reporting once the
 * counter reaches the configured limit. Otherwise it builds a JSON report from the stack trace,
 * the top activity name, the time and the device id, and uploads it. Its finally block always
 * hands the crash to the previous handler or, if there was none, kills the process.
 */
package com.qihoo.qpush.report.storage;

import android.content.Context;
import android.os.Process;
import android.util.Log;

import com.qihoo.qpush.report.upload.ReportUploader;

import org.json.JSONObject;

/**
 * Holds the last crash's trace, top activity name and time in fields, so they are overwritten on
 * every crash.
 */
public class CrashHandler implements Thread.UncaughtExceptionHandler {
    private Thread.UncaughtExceptionHandler defaultHandler;
    private static CrashHandler instance;
    private Context context;
    private Object stackTrace;
    private String channel;
    private long crashTime;

    private CrashHandler() {
    }

    public static synchronized CrashHandler getInstance() {
        if (instance != null) {
            return instance;
        } else {
            instance = new CrashHandler();
            return instance;
        }
    }

    public void register(Context _context) {
        this.context = _context;
        // Read before the next line replaces it, so the finally block in uncaughtException can
        // still reach the handler that was installed before.
        this.defaultHandler = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler(this);
    }

    @Override
    public void uncaughtException(Thread thread, Throwable ex) {
        CommonUtil.logDebug("qh-threadname", thread.getName());

        try {
            // Falls back to the context saved by GlobalConfig.init; if that is also null nothing
            // can be counted or sent, and the return still runs the finally block.
            if (this.context == null) {
                this.context = GlobalConfig.getAppContext();
                if (this.context == null) {
                    return;
                }
            }

            long exceptionCount = 0L;

            try {
                // If DailyRecord reports no record for today's exception date, the stored count is
                // reset to zero and the date is marked, so counting starts over with the first
                // crash of that day.
                boolean existsTodayException = DailyRecord.hasDateRecord(this.context, DailyRecord.Key.TodayExceptionDate.name());
                if (existsTodayException) {
                    exceptionCount = (Long)PreferenceUtil.getValue(this.context, "TodayException", 0L);
                } else {
                    PreferenceUtil.putValue(this.context, "TodayException", 0L);
                    DailyRecord.markDate(this.context, DailyRecord.Key.TodayExceptionDate.name());
                }

                // Daily crash report limit reached; the finally block still passes the crash on.
                if (exceptionCount >= GlobalConfig.getMaxExceptionCount(this.context)) {
                    return;
                }

                // With the default limit of 100, stored counts 0 to 99 let the crash through and
                // become 1 to 100; a later crash that day reads 100 and returns. Any failure while
                // counting is swallowed and reporting goes on.
                PreferenceUtil.putValue(this.context, "TodayException", exceptionCount + 1L);
            } catch (Throwable e) {
            }

            try {
                this.stackTrace = CommonUtil.getStackTraceString(ex);
                Log.e("Error", this.stackTrace.toString());
                this.channel = CommonUtil.getTopActivityName(this.context);
                this.crashTime = System.currentTimeMillis();
                JSONObject json = ReportJson.buildReport(this.stackTrace.toString(), "fatal", this.channel, this.crashTime, GlobalConfig.getDeviceId());
                CommonUtil.logDebug("QHStatAgent", json.toString());
                // Uploads only when the trace is not empty; the one-second sleep delays the
                // handoff in the finally block after the upload call returns.
                if (!this.stackTrace.equals("")) {
                    ReportUploader.upload(this.context, UrlHelper.getUploadUrl(this.context), json, true);
                    Thread.sleep(1000L);
                }
            } catch (Throwable e) {
                CommonUtil.logException("Error", "", e);
            }
        } finally {
            if (this.defaultHandler != null) {
                this.defaultHandler.uncaughtException(thread, ex);
            } else {
                Process.killProcess(Process.myPid());
            }

        }

    }
}
