/*
 * Runs a periodic upload timer. start5 schedules ticks on a single-thread scheduler at an interval
 * taken from CommonUtil, and each tick submits an upload to a separate single-thread executor. The
 * timer stops itself after stopThreshold ticks, or shortly after the network connects. The first
 * tick is delayed so that ticks stay one interval apart from the last recorded upload time, which
 * is also written to a shared tick file while the cross-process report lock is held. If that delay
 * exceeds toleranceSeconds, the timer is not started at all. tickCount, lastTickTime and stopped
 * are shared by the caller, scheduler and upload threads.
 */
package com.qihoo.qpush.report.timer;

import android.content.Context;
import android.text.TextUtils;

import com.qihoo.qpush.report.ReportConfig;
import com.qihoo.qpush.report.ReportUtils;
import com.qihoo.qpush.report.network.NetworkState;
import com.qihoo.qpush.report.persist.ReportDispatcher;
import com.qihoo.qpush.report.storage.CommonUtil;
import com.qihoo.qpush.report.storage.GlobalConfig;
import com.qihoo.qpush.report.storage.LockFile;
import com.qihoo.qpush.report.storage.NetworkMonitor;
import com.qihoo.qpush.report.storage.PreferenceUtil;
import com.qihoo.qpush.report.storage.ReportFiles;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

/**
 * 定时上报
 */
public class ReportScheduler {
    // 定时器基准时间，第一限制
    private long toleranceSeconds = 30;
    /**
     * Number of ticks after which onTick stops the timer. start5 sets it, and it is compared
     * against tickCount.
     */
    private long stopThreshold = 0;
    private final Context appContext;
    private ScheduledExecutorService scheduler;
    private ScheduledFuture tickTask;
    private ExecutorService uploadExecutor;
    private Future uploadTask;
    private long reportInterval;
    private volatile long lastTickTime;
    private long tickCount = 0;
    private boolean stopped = true;
    private static ReportScheduler instance;
    /**
     * True until the first upload attempt finishes, so the first run dispatches even when no
     * network is reported available.
     */
    private boolean pendingUpload = true;
    private final int maxRetry = 3;
    /**
     * Only the retry loop in triggerUpload changes this count, so the limit of maxRetry is shared
     * by every upload this instance runs.
     */
    private int retryCount = 0;
    private StopListener listener;

    public interface StopListener {
        void onStop();
    }

    private ReportScheduler(Context ctx) {
        appContext = ctx.getApplicationContext();
        NetworkMonitor.registerListener(appContext, new NetworkMonitor.NetworkListener() {

            @Override
            public void onConnected(boolean mobile, final int network_type) {
                if (ReportConfig.isTimerKeptOnConnect()) {
                    return;
                }

                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            Thread.sleep(1000);
                            stop();
                        } catch (Throwable e) {
                        }
                    }
                }).start();
            }

            @Override
            public void onDisconnected(boolean mobile, int network_type) {
            }

            @Override
            public void onChanged(boolean mobile, int connected_type) {
            }
        });
        // Replaces the default of 30 seconds with the configured maximum delay allowed before the
        // first tick.
        toleranceSeconds = GlobalConfig.getReportTimerMaxTime(ctx);
    }

    public static synchronized ReportScheduler getInstance(Context ctx) {
        if (instance == null) {
            instance = new ReportScheduler(ctx);
        }
        return instance;
    }

    private void setReportInterval(long interval) {
        CommonUtil.logDebug("Timer", "上报间隔已由" + reportInterval + "变更为：" + interval + "秒");
        reportInterval = interval;
        // Cancels without interrupting, so a tick that is already running finishes; this includes
        // the case where onTick itself is the caller.
        if (tickTask != null && !tickTask.isCancelled()) {
            tickTask.cancel(false);
        }

        if (reportInterval > 0) {
            scheduleTimer(reportInterval);
        } else {
            // A non-positive interval means no timer at all: both executors are shut down instead
            // of scheduling.
            if (scheduler != null) {
                scheduler.shutdown();
            }
            if (uploadExecutor != null) {
                uploadExecutor.shutdown();
            }
            stop();
        }
    }

    public synchronized void start5(long bound) {
        // Calls made while the timer is running are ignored; only stop sets stopped back to true.
        if (!stopped) {
            return;
        }

        stopped = false;
        tickCount = 0;

        // In single-tick mode the timer stops after the first tick, whatever bound is passed.
        stopThreshold = ReportConfig.isSingleTickMode() ? 1 : bound;

        // stop shuts the scheduler down, so a restart needs a new one.
        if (scheduler == null || scheduler.isShutdown()) {
            scheduler = Executors.newSingleThreadScheduledExecutor();
        }

        long interval = CommonUtil.getUploadInterval(
                appContext, ReportUtils.IntervalType.L5);
        setReportInterval(interval);
    }


    public synchronized void stop() {
        if (tickTask != null && !tickTask.isCancelled()) {
            tickTask.cancel(true);
        }

        if (scheduler != null) {
            scheduler.shutdown();
        }
        if (uploadExecutor != null) {
            uploadExecutor.shutdown();
        }

        // The listener fires only on a running-to-stopped transition, not when stop is called
        // while already stopped.
        if (listener != null && !stopped) {
            listener.onStop();
        }

        stopped = true;
        CommonUtil.logDebug("Timer", "stoped");
    }

    private long loadLastTickTime(long interval) {
        // Outside single-tick mode the in-memory value is used. It starts at 0, which makes the
        // first tick fire immediately.
        if (!ReportConfig.isSingleTickMode()) {
            return lastTickTime;
        }

        long span = Math.abs(System.currentTimeMillis() - lastTickTime) / 1000;
        long firstTime = (interval > span) ? (interval - span) : 0;

        // 首次触发时间在容忍范围内时，才从文件重新读取上次上报时间
        if (firstTime <= toleranceSeconds) {
            // Example: with an interval of 60 s and a last tick 50 s ago, span is 50 and firstTime
            // is 10. That is within the default tolerance of 30, so the time written to the file
            // by another process may replace the in-memory value.
            try {
                String fileValue = ReportFiles.readString(
                        GlobalConfig.getLockFile(appContext, "tick"), 20);
                CommonUtil.logDebug("Timer", "get lastTickTime:" + fileValue);

                if (!TextUtils.isEmpty(fileValue)) {
                    lastTickTime = Long.parseLong(fileValue);
                }
            } catch (Throwable e) {
                CommonUtil.logException("Timer", "", e);
            }
        }
        return lastTickTime;
    }

    private void scheduleTimer(long interval) {
        long now = System.currentTimeMillis();
        long last = loadLastTickTime(interval);

        // Math.abs keeps span positive if the clock moved back past last. Example: interval 300
        // with a last tick 290 s ago gives firstTime 10, so ticks run at 10 s and then every 300
        // s. A last tick 100 s ago gives firstTime 200, above the tolerance, so the timer stops
        // instead.
        long span = Math.abs(now - last) / 1000;
        long firstTime = (interval > span) ? (interval - span) : 0;


        CommonUtil.logDebug("Timer",
                "ConnectionTimer interval:" + interval +
                        ",FirstTime:" + firstTime + ",span:" + span + ",last:" + last);

        if (firstTime > toleranceSeconds) {
            stop();
            return;
        }

        // Fixed-rate scheduling on one thread means a slow tick delays later ones rather than
        // overlapping them.
        tickTask = scheduler.scheduleAtFixedRate(new Runnable() {
                                                     @Override
                                                     public void run() {
                                                         onTick();
                                                     }
                                                 }, firstTime, interval,
                TimeUnit.SECONDS);
    }

    void ensureUploadExecutor() {
        if (uploadExecutor == null || uploadExecutor.isShutdown()) {
            uploadExecutor = Executors
                    .newSingleThreadExecutor();
        }
    }

    public synchronized void triggerUpload() {
        // Counted before the checks, so ticks skipped because uploads are suspended or still
        // running still count toward stopThreshold.
        tickCount++;
        if (ReportDispatcher.isUploadSuspended(appContext)) {
            return;
        }

        // At most one upload task runs at a time; a tick that arrives during an upload does
        // nothing more.
        if (uploadTask != null && !uploadTask.isDone()) {
            return;
        }

        ensureUploadExecutor();
        uploadTask = uploadExecutor.submit(new Runnable() {
            @Override
            public void run() {
                LockFile fl = null;
                try {
                    fl = LockFile.openLock(appContext, "report");
                    // tryLock does not wait for other holders. If the report lock is taken
                    // elsewhere, this run only logs and skips the upload.
                    if (fl.tryLock()) {
                        CommonUtil.logDebug("Timer", "upload");

                        // The time is recorded before uploading, so a failed upload still counts
                        // as the last tick when any process reading the tick file computes its
                        // first delay.
                        lastTickTime = System.currentTimeMillis();
                        CommonUtil.logDebug("Timer", "update lastTickTime:" + lastTickTime);
                        //先锁住后写文件
                        ReportFiles.writeString(
                                GlobalConfig.getLockFile(appContext, "tick"),
                                String.valueOf(lastTickTime));
                        try {
                            if (CommonUtil.isNetworkAvailable(appContext) || pendingUpload) {
                                PreferenceUtil.prepareUpload(appContext);
                                ReportDispatcher.dispatch(appContext);

                                NetworkState.flushPending();

                                // Dispatches again while data is still pending and the network is
                                // up, until retryCount reaches maxRetry (3).
                                while (retryCount < maxRetry &&
                                        PreferenceUtil.hasPendingUpload(appContext) &&
                                        CommonUtil.isNetworkAvailable(appContext)) {
                                    retryCount++;
                                    PreferenceUtil.prepareUpload(appContext);
                                    ReportDispatcher.dispatch(appContext);
                                    NetworkState.flushPending();
                                }
                            }
                        } catch (Throwable e) {
                            CommonUtil.logException("Timer", "", e);
                        } finally {
                            // Cleared even when the upload fails, so only the very first attempt
                            // bypasses the network check.
                            pendingUpload = false;
                        }
                    } else {
                        CommonUtil.logDebug("Timer", "locked");
                    }
                } catch (Throwable e) {
                    CommonUtil.logException("Timer", "", e);
                } finally {
                    try {
                        if (fl != null) {
                            // Runs in finally whether or not tryLock succeeded, then closes the
                            // lock handle.
                            fl.unlock();
                            fl.close();
                        }
                    } catch (Throwable ignored) {
                    }
                }
            }
        });
    }

    void onTick() {
        try {
            long interval = CommonUtil.getUploadInterval(appContext,
                    ReportUtils.IntervalType.L5);

            CommonUtil.logDebug("Timer", "当前网络上报间隔为:" + reportInterval + ",应为:" + interval);

            // A changed interval reschedules the timer from the last tick time. The task running
            // this tick is cancelled without interrupt, so the rest of this tick still runs.
            if (interval != reportInterval) {
                setReportInterval(interval);
            }
        } catch (Throwable e) {
            CommonUtil.logException("Timer", "", e);
        }

        CommonUtil.logDebug("Timer", "tick");

        triggerUpload();

        // Example: with stopThreshold 3, the third tick stops the timer after submitting its
        // upload. The same happens if the third count comes from a direct triggerUpload call.
        if (tickCount >= stopThreshold) {
            stop();
        }

    }


}
