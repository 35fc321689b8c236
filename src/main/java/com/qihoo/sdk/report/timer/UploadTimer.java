/*
 * Drives periodic uploads of stored report events on a single scheduled thread, stopping itself
 * after a set number of ticks. start arms the timer with an interval from
 * CommonUtil.getUploadThreshold, each tick re-checks that interval and reschedules when it
 * changes, then calls requestUpload, which hands one upload at a time to a separate single-thread
 * executor. The upload takes a cross-process file lock and records its time in a shared "tick"
 * file, so in multi-process mode a recent upload by another process makes scheduleTimer stop
 * instead of arming the timer. Going to the background stops the timer about one second later
 * unless background upload is enabled.
 */
package com.qihoo.sdk.report.timer;

import android.content.Context;
import android.text.TextUtils;

import com.qihoo.sdk.report.QHConfig;
import com.qihoo.sdk.report.QHStatAgent;
import com.qihoo.sdk.report.file.CommonUtil;
import com.qihoo.sdk.report.file.FileLocker;
import com.qihoo.sdk.report.file.FileUtil;
import com.qihoo.sdk.report.file.Foreground;
import com.qihoo.sdk.report.file.PrefsStore;
import com.qihoo.sdk.report.file.ReportConfig;
import com.qihoo.sdk.report.network.Transport;
import com.qihoo.sdk.report.persist.Sender;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

public class UploadTimer {
    
    private final Context context;
    
    private static UploadTimer instance = null;
    
    public static synchronized UploadTimer getInstance(Context context) {
        if (instance == null) {
            instance = new UploadTimer(context);
        }
        return instance;
    }

    private UploadTimer(Context ctx) {
        this.context = ctx.getApplicationContext();
        
        Foreground.register(this.context, new Foreground.Listener() {
            
            @Override
            public void onStateChanged(final boolean foreground, final int lifeStage) {
            }

            @Override
            public void onForeground(boolean created, int lifeStage) {
            }

            @Override
            public void onBackground(boolean destroyed, int lifeStage) {
                if(!QHConfig.isEnabledBackgroundUpload()) {
                    // The stop runs on a new thread after a one-second sleep, so the listener
                    // callback returns at once; an interrupt during the sleep skips the stop.
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                Thread.sleep(1000);
                                stop();
                            } catch (Exception e) { /* Exceptions ingored */ }
                        }
                    }).start();
                }
            }
        });
        
        tolerance = ReportConfig.getTolerance(ctx);
    }

    /** 有效时差(秒) */
    private long tolerance = 30;
    /** 上报间隔(秒) */
    private long intervalSeconds;
    /** 调用requestUpload()的累计次数 */
    private long tickCount = 0;
    /** 上次时钟Tick时间 */
    private long lastTickTime;
    /** Timer停止条件 */
    private long uploadThreshold = 0;
    
    private void setInterval(long val) {
        CommonUtil.logDebug("Timer", "上报间隔已由" + this.intervalSeconds + "变更为：" + val + "秒");
        this.intervalSeconds = val;

        // cancel(false) lets a tick that is already running finish, which matters because onTick
        // itself calls this method from the timer thread.
        if (this.timerTask != null && !this.timerTask.isCancelled()) {
            this.timerTask.cancel(false);
        }
        if (val > 0) {
            scheduleTimer(val);
        } else {
            if (this.timerExecutor != null) {
                this.timerExecutor.shutdown();
            }
            if (this.uploadExecutor != null) {
                this.uploadExecutor.shutdown();
            }
            this.stopped = true;
        }
    }

    /** 停止状态 */
    private boolean stopped = true;
    /** Timer线程池，将间歇性调用onTick() */
    private ScheduledExecutorService timerExecutor;
    /** Timer线程句柄 */
    private ScheduledFuture timerTask;
    /** 上传线程池 */
    private ExecutorService uploadExecutor;
    /** 上传线程句柄 */
    private Future uploadTask;
    
    //设置一个最大严谨次数，避免不必要的时间浪费
    private final int maxRetries = 3;
    private boolean needsRetry = true;
    private int retryCount = 0;

    private StopListener listener;

    public interface StopListener {
        void onStop();
    }
    
    /**
     * 启动时钟 
     */
    public synchronized void start(long uploadThreshold) {
        // Repeated start calls are ignored while running, so the tick count and threshold are only
        // reset from the stopped state.
        if (!stopped)
            return;
        
        stopped = false;
        tickCount = 0;

        // In multi-process mode the threshold is forced to 1, so the timer stops after its first
        // tick.
        this.uploadThreshold = QHConfig.isMultiProcessMode() ? 1 : uploadThreshold;
        if (this.timerExecutor == null || this.timerExecutor.isShutdown()) {
            this.timerExecutor = Executors.newSingleThreadScheduledExecutor();
        }

        setInterval(CommonUtil.getUploadThreshold(context, QHStatAgent.DataUploadLevel.L5));
    }

    /**
     * 停止时钟 
     */
    public synchronized void stop() {
        // cancel(true) may interrupt a tick in progress, unlike the cancel in setInterval.
        if (this.timerTask != null && !this.timerTask.isCancelled()) {
            this.timerTask.cancel(true);
        }
        if (this.timerExecutor != null) {
            this.timerExecutor.shutdown();
        }
        if (this.uploadExecutor != null) {
            this.uploadExecutor.shutdown();
        }

        // The listener is told only on a change from running to stopped, so repeated stop calls
        // notify it once.
        if (this.listener != null && !this.stopped) {
            this.listener.onStop();
        }
        
        this.stopped = true;
        CommonUtil.logDebug("Timer", "stoped");
    }

    private long getLastTickTime(long interval) {
        
        // In single-process mode only the in-memory time is used; it starts at 0, which makes the
        // first schedule fire with no delay.
        if (!QHConfig.isMultiProcessMode()) {
            return lastTickTime;
        }
        
        long cSince = Math.abs(System.currentTimeMillis() - this.lastTickTime) / 1000;
        long cUntil = interval > cSince ? interval - cSince : 0;

        // 多进程模式下从文件读取其他进程记录的上次Tick时间
        if(cUntil <= this.tolerance) {
            // The shared file is read only when the in-memory time already says a tick is due
            // within tolerance; a newer time written by another process can then push the due time
            // back.
            try {
                String tickTime = FileUtil.readFile(ReportConfig.getPath(context, "tick"), 20);
                CommonUtil.logDebug("Timer", "get lastTickTime:" + tickTime);
                if (!TextUtils.isEmpty(tickTime)) {
                    this.lastTickTime = Long.parseLong(tickTime);
                }
            } catch (Exception e) {
                CommonUtil.logException("Timer", "", e);
            }
        }
        
        return this.lastTickTime;
    }
    
    /**
     * 往线程池中添加任务 
     */
    private void scheduleTimer(long interval) {
        long cNow = System.currentTimeMillis();
        
        long lastTickTime = this.getLastTickTime(interval);

        // Example with a tolerance of 30: interval 60 and a last tick 50 s ago give cSince 50 and
        // cUntil 10, so ticks start in 10 s and repeat every 60 s; a last tick 10 s ago gives
        // cUntil 50, over tolerance, so the timer stops.
        long cSince = Math.abs(cNow - lastTickTime) / 1000;
        long cUntil = interval > cSince ? interval - cSince : 0;
        CommonUtil.logDebug("Timer", "ConnectionTimer interval:" + interval + ",FirstTime:" + cUntil + ",span:" + cSince + ",last:" + lastTickTime);
        if (cUntil > this.tolerance) {
            this.stop();
        } else {
            this.timerTask = this.timerExecutor.scheduleAtFixedRate(new Runnable() {
                public void run() {
                    onTick();
                }
            }, cUntil, interval, TimeUnit.SECONDS);
        }
    }

    void ensureExecutor() {
        if (this.uploadExecutor == null || this.uploadExecutor.isShutdown()) {
            this.uploadExecutor = Executors.newSingleThreadExecutor();
        }
    }
    
    public synchronized void requestUpload() {
        this.tickCount++;
        // The tick is counted even when nothing is queued, so empty ticks still move toward the
        // stop threshold.
        if(Sender.isEmpty(context)) return;
        
        // A new upload is submitted only when none is pending or running; overlapping requests are
        // dropped, not queued.
        if (this.uploadTask == null || this.uploadTask.isDone()) {
            this.ensureExecutor();
            this.uploadTask = this.uploadExecutor.submit(new Runnable() {
                public void run() {
                    FileLocker fileLocker = null;
                    try {
                        fileLocker = FileLocker.openLock(context, "report");
                        //如果资源上锁成功则进行事件发送
                        if (fileLocker.tryLock()) {
                            CommonUtil.logDebug("Timer", "upload");
                            // The tick time is written to the shared file before sending, so other
                            // processes see this upload while it is still in progress.
                            lastTickTime = System.currentTimeMillis();
                            CommonUtil.logDebug("Timer", "update lastTickTime:" + lastTickTime);
                            FileUtil.writeFile(ReportConfig.getPath(context, "tick"), String.valueOf(lastTickTime));
                            try {
                
                                //如果当前网络可用或者是首次执行，则执行事件持久化、事件发送及刷新网络情况数据
                                if (CommonUtil.isNetworkAvailable(context) || needsRetry) {
                                    PrefsStore.flush(context);
                                    Sender.send(context);
                                    Transport.refresh();
                
                                    //重试次数未达到最大次数且当前网络可用时，尝试多发送几次
                                    while (retryCount < maxRetries && PrefsStore.hasPending(context)
                                            && CommonUtil.isNetworkAvailable(context)) {
                                        retryCount++;
                                        PrefsStore.flush(context);
                                        Sender.send(context);
                                        Transport.refresh();
                                    }
                                }
                            } catch (Throwable t) {
                                CommonUtil.logException("Timer", "", t);
                            } finally {
                                //不管发送成功还是失败，之后只在网络可用时才执行发送
                                needsRetry = false;
                            }
                        } else {
                            CommonUtil.logDebug("Timer", "locked");
                        }
                    } catch (Throwable t) {
                        CommonUtil.logException("Timer", "", t);
                    } finally {
                        // The lock is released in finally so that a failed send does not leave
                        // other processes locked out; errors while releasing are ignored.
                        if (fileLocker != null) {
                            try {
                                fileLocker.unlock();
                                fileLocker.close();
                            } catch (Exception e) {
                            }
                        }
                    }
                }
            });
        }
    }

    synchronized void onTick() {
        if (this.stopped) return;
        //更新上传间隔
        try {
            // The interval is re-read on every tick, so a changed value cancels and re-arms the
            // timer from this thread before the upload request.
            long v = CommonUtil.getUploadThreshold(context, QHStatAgent.DataUploadLevel.L5);
            CommonUtil.logDebug("Timer", "当前网络上报间隔为:" + this.intervalSeconds + ",应为:" + v);
            if (v != this.intervalSeconds) {
                this.setInterval(v);
            }
        } catch (Exception e) {
            CommonUtil.logException("Timer", "", e);
        }

        CommonUtil.logDebug("Timer", "tick");

        //执行发送
        requestUpload();
        
        //停止条件
        if(this.tickCount >= this.uploadThreshold) {
            this.stop();
        }
    }

}
