/*
 * Static entry point for a reporting SDK. init builds the shared configuration once, and hands
 * preference, network and upload setup to the shared executor. The public methods for events, text
 * reports, policy and channel all funnel into that executor or into ReportDispatcher storage.
 * Connectivity and screen-on callbacks registered through NetworkMonitor decide when stored data
 * is uploaded and when SurvivalService starts, based on dates kept in DateStore. All state lives
 * in static fields, so every caller shares one set of flags, and most methods call init first so
 * they can be called in any order.
 */
package com.qihoo.qpush.report;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;

import com.qihoo.qpush.report.event.ReportExecutor;
import com.qihoo.qpush.report.upload.Uploader;
import com.qihoo.qpush.report.network.SurvivalService;
import com.qihoo.qpush.report.network.NetworkState;
import com.qihoo.qpush.report.persist.ReportDispatcher;
import com.qihoo.qpush.report.storage.CommonUtil;
import com.qihoo.qpush.report.storage.ConfigStore;
import com.qihoo.qpush.report.storage.CrashHandler;
import com.qihoo.qpush.report.storage.DateStore;
import com.qihoo.qpush.report.storage.DeviceInfo;
import com.qihoo.qpush.report.storage.EventBuilder;
import com.qihoo.qpush.report.storage.GlobalConfig;
import com.qihoo.qpush.report.storage.NetworkMonitor;
import com.qihoo.qpush.report.storage.PreferenceUtil;

import java.util.HashMap;
import java.util.concurrent.ExecutorService;

import org.json.JSONObject;

public class ReportUtils {
    private ReportUtils() {

    }

    private static ReportUtils INSTANCE = new ReportUtils();

    /**
     * Shared with ReportExecutor, so init work, crash-handler registration and text reports run on
     * the same pool as event processing.
     */
    static ExecutorService executor = ReportExecutor.executor;

    private static long lastSendTime = 0L;

    private static String appId;

    private static long lastReportTime = 0L;

    /**
     * 是否已初始化
     */
    private static boolean initialized = false;

    private static String sessionId = null;


    /**
     * 异常捕获处理器
     */
    private static CrashHandler sender;

    private static boolean autoReport = true;

    private static boolean enabled = true;

    /**
     * 是否标记上报中
     */
    private static boolean reporting = false;


    /**
     * 是否标记网络变换时立即发送
     */
    private static boolean immediateReport = false;

    /**
     * 是否开启调试模式
     */
    private static boolean debugMode = false;

    private static boolean dataCollected = false;

    private static boolean feedbackEnabled = false;

    /**
     * 是否已注册了息屏回传监听
     */
    private static boolean survivalRegistered = false;


    /**
     * app的channel
     */
    private static String channel;

    /**
     * 设置立即上报开关
     *
     * @param immediate
     */
    public static void setImmediateReport(boolean immediate) {
        // Read only by the connectivity listener. When no last-send date is recorded and this is
        // true, a network or screen-on event starts an immediate report.
        immediateReport = immediate;
    }

    /**
     * 初始化，只执行一次，其余工作在线程池中异步完成
     *
     * @param context
     */
    public static synchronized void init(Context context) {
        // The method is synchronized, so a second call, even from another thread, returns here
        // without registering another network listener.
        if (initialized) {
            return;
        }
        Context appContext;
        // If getting the application context throws, the given context is used instead so that
        // init still proceeds.
        try {
            appContext = context.getApplicationContext();
        } catch (Throwable e) {
            appContext = context;
        }

        try {
            // Runs on the calling thread; everything inside the task below runs later on the
            // executor.
            GlobalConfig.init(appContext);
            final Context context1 = appContext;
            Task task = new Task() {
                @Override
                public void runTask() {
                    try {
                        PreferenceUtil.init(context1);
                        NetworkState.getNetworkCategory(context1);
                        //启动网络监听
                        startConnectivityListener(context1);
                        GlobalConfig.loadConfig(context1);
                        // Checks the original context argument rather than context1; the uploader
                        // starts only when the config does not report the SDK as disabled.
                        if (!ReportConfig.isDisabled(context)) {
                            Uploader.start(context1);
                        }

                    } catch (Throwable e) {

                    }
                }
            };
            executor.execute(task);
        } catch (Throwable e) {
            // If scheduling fails, the stack trace is reported as a dcsdk event only when
            // CommonUtil.isBitSet accepts the feedback value with 2; the failure is logged either
            // way.
            if (CommonUtil.isBitSet(GlobalConfig.getFeedback(context), 2)) {
                reportAsync(context, CommonUtil.getStackTraceString(e), "dcsdk");
            }
            CommonUtil.logException("QHStatAgent", "", e);
        }
        // Set even when setup threw, so init is not retried in this process.
        initialized = true;
    }

    /**
     * 开启网络监听
     *
     * @param context
     */
    private static void startConnectivityListener(final Context context) {
        CommonUtil.logDebug("QHStatAgent", "startListener");
        try {
            // 注册监听
            NetworkMonitor.register(context, new NetworkMonitor.NetworkListener() {
                @Override
                public void onNetworkChanged(boolean networkAvailable,
                                             int networkClass) {

                }

                @Override
                public void onConnectivityChanged(boolean networkAvailable,
                                                  int networkClass) {
                    CommonUtil.logDebug("QHStatAgent", "onConnectivityChanged:networkIsAvailable=" + networkAvailable + ",networkClass=" + networkClass);
                    if (networkAvailable) {
                        reportIfDue();
                    }
                }

                @Override
                public void onScreenOn(boolean networkAvailable,
                                       int networkClass) {
                    CommonUtil.logDebug("QHStatAgent", "onScreenOn:networkIsAvailable=" + networkAvailable + ",networkClass=" + networkClass);
                    if (networkAvailable) {
                        reportIfDue();
                    }
                }

                // Does nothing until a start date is recorded. With no last-send date recorded, it
                // reports only when immediateReport is set and no report is in progress. Otherwise
                // it waits a second and uploads only if the dispatcher still holds data.
                private void reportIfDue() {
                    //判断初始化时间
                    if (!DateStore.isRecorded(context, DateStore.DateKey.StartDate.name())) {
                        return;
                    }
                    //判断上次发送日期
                    if (!DateStore.isRecorded(context, DateStore.DateKey.LastSendDate.name())) {
                        if (immediateReport) {
                            CommonUtil.logDebug("QHStatAgent", "立即上报");
                            // The reporting flag keeps an overlapping callback from starting a
                            // second immediate report; it is cleared as soon as startReport
                            // returns.
                            if (reporting) {
                                return;
                            }
                            reporting = true;
                            CommonUtil.startReport(context, true);
                            reporting = false;

                        }
                    } else {
                        try {
                            // Waits one second before checking the store; an interrupt lands in
                            // the empty catch and skips the upload.
                            Thread.sleep(1000);
                            if (!ReportDispatcher.isEmpty(context)) {
                                CommonUtil.logDebug("QHStatAgent", "has data, starting...");
                                CommonUtil.startReport(context, false);
                            }
                        } catch (Throwable e) {
                        }
                    }

                }
            });
        } catch (Throwable e) {
            CommonUtil.logException("QHStatAgent", "startListener", e);
        }
    }


    /**
     * 启动息屏回传service
     *
     * @param context
     */
    protected static void startSurvivalService(Context context) {
        // Called from the survival listener with the application context.
        context.startService(new Intent(context,
                SurvivalService.class));
    }

    /**
     * 在线程池中注册异常捕获
     *
     * @param context
     */
    public static void startSender(final Context context) {
        try {
            // init runs first so GlobalConfig is set up before resolveContext is used.
            init(context);
            final Context appContext = GlobalConfig.resolveContext(context);
            // The Thread object serves only as a Runnable: the executor calls its run method on a
            // pool thread.
            Thread task = new Thread(new Task() {
                @Override
                public void runTask() {
                    // Keeps the handler in the static sender field and registers it with the
                    // resolved application context.
                    sender = CrashHandler.getInstance();
                    sender.register(appContext);
                }
            });
            executor.execute(task);
        } catch (Throwable e) {
            CommonUtil.logException("QHStatAgent", "onError", e);
        }

    }

    /**
     * 异步上报文本内容
     *
     * @param context
     * @param content
     * @param bid
     */
    public static void reportAsync(final Context context, final String content, final String bid) {
        // Returns at once; building, saving and any upload happen in sendReport on the executor.
        try {
            final Context appContext = GlobalConfig.resolveContext(context);
            Task task = new Task() {
                @Override
                public void runTask() {
                    try {
                        sendReport(appContext, content, bid);
                    } catch (Throwable e) {
                        CommonUtil.logException("QHStatAgent", "", e);
                    }
                }
            };
            executor.execute(task);
        } catch (Throwable e) {
            CommonUtil.logException("QHStatAgent", "onError", e);
        }
    }

    /**
     * 发送信息
     *
     * @param ctx
     * @param assignedEventId
     * @param eventType
     */
    private static void sendReport(Context ctx, String assignedEventId, String eventType) {
        init(ctx);
        // Reports tagged dcsdk are capped through GlobalConfig.sessionCount: the count goes 0 to
        // 1, 1 to 2, then 2 to 3, and the fourth and later calls return before anything is built
        // or saved.
        if (eventType != null && eventType.equalsIgnoreCase("dcsdk")) {
            // dcsdk本身的上报最多3次
            if (GlobalConfig.sessionCount >= 3) {
                return;
            }
            ++GlobalConfig.sessionCount;
        }
        // The text, context and type are turned into a JSON event, which is then saved with device
        // info through ReportDispatcher.
        JSONObject postParam = EventBuilder.build(assignedEventId, ctx, eventType);
        CommonUtil.logDebug("QHStatAgent", postParam.toString());
        Context appContext = GlobalConfig.resolveContext(ctx);
        ReportDispatcher.save(appContext, DeviceInfo.get(appContext), postParam, true);
        //只有调试模式且网络可用时，才立即上传
        if (ReportConfig.isDebugMode(appContext)
                && CommonUtil.isNetworkAvailable(appContext)) {
            CommonUtil.startReport(ctx, true);
        }
    }

    /**
     * 收集自定义事件
     *
     * @param context
     * @param eventId
     */
    public static void onEvent(final Context context, final String eventId) {
        try {
            // Defaults: no ac value, no params, count 1, L5, mode A, no category and no callback.
            dispatchEvent(context, eventId, null, null, 1, IntervalType.L5, Mode.A, null, null);
        } catch (Throwable e) {
            CommonUtil.logException("QHStatAgent", "onEvent", e);
        }

    }

    /**
     * 收集自定义事件
     *
     * @param context
     * @param eventId
     * @param params
     */
    public static void onEvent(final Context context, final String eventId, final HashMap params) {
        try {
            dispatchEvent(context, eventId, null, params, 1, IntervalType.L5, Mode.A, null, null);
        } catch (Throwable e) {
            CommonUtil.logException("QHStatAgent", "onEvent", e);
        }

    }

    /**
     * 交给事件处理器
     *
     * @param context
     * @param eventId
     * @param params
     * @param count
     * @param intervalType
     * @param mode
     * @param callback
     */
    private static void dispatchEvent(final Context context, final String eventId, final String ac, final HashMap params, int count, IntervalType intervalType, Mode mode, String eventCategory, EventCallback callback) {
        try {
            // All event handling is delegated to ReportExecutor; any throw is logged so the caller
            // never sees it.
            ReportExecutor.exec(context, eventId, ac, params, count, intervalType, mode, eventCategory, callback);
        } catch (Throwable e) {
            CommonUtil.logException("QHStatAgent", "onEvent", e);
        }

    }


    /**
     * 设置默认的发送策略，只接受0或1
     *
     * @param context
     * @param type
     */
    @SuppressLint("InlinedApi")
    public static void setDefaultReportPolicy(Context context, int type) {
        try {
            init(context);
            Context appContext = GlobalConfig.resolveContext(context);
            CommonUtil.logDebug("reportType", "" + type);
            // Values other than 0 or 1 are ignored and not stored.
            if (type == 0 || type == 1) {
                // A change from 0 to 1 starts a report of stored data, and a change from 1 to 0
                // calls flushReports. Setting the current value again only rewrites the
                // preference.
                if (type == 1 && CommonUtil.getLocalReportPolicy(appContext) == 0) {
                    CommonUtil.startReport(appContext, false);
                } else if (type == 0 && CommonUtil.getLocalReportPolicy(appContext) == 1) {
                    CommonUtil.flushReports(appContext);
                }
                // Stored as a Long under local_report_policy.
                PreferenceUtil.put(appContext, "local_report_policy", Long.valueOf(type));
            }
        } catch (Throwable e) {
            CommonUtil.logException("QHStatAgent", "setDefaultReportPolicy", e);
        }

    }

    /**
     * 设置调试模式
     *
     * @param debug
     */
    public static void setDebugMode(boolean debug) {
        // Affects only isDebugMode of this class; sendReport and the survival listener check
        // ReportConfig.isDebugMode instead.
        debugMode = debug;
    }

    public static boolean isDebugMode() {
        return debugMode;
    }

    public static boolean isDebug() {
        return isDebugMode();
    }

    public static void reportException(Context context, String content, String bid) {
        reportAsync(context, content, bid);
    }

    public static void reportError(Context context, String content, String bid) {
        reportAsync(context, content, bid);
    }

    /**
     * 设置渠道
     *
     * @param context
     * @param channel
     */
    public static void setChannel(Context context, String channel) {
        try {
            // Kept in memory for getChannel and persisted under key ch for the app key. If the
            // persist throws, the in-memory value is already set.
            ReportUtils.channel = channel;
            ConfigStore.put(context, CommonUtil.getAppKey(context), "ch", channel);
        } catch (Throwable e) {
            CommonUtil.logException("QHStatAgent", "setChannel", e);
        }

    }

    /**
     * The context is ignored; this returns null until setChannel has run in this process.
     */
    public static String getChannel(Context context) {
        return channel;
    }

    public static String getReportChannel(Context context) {
        return getChannel(context);
    }

    /**
     * 是否已记录息屏回传的发送日期
     */
    private static boolean checkSurvivalDataSent(Context context) {
        // Any error counts as not sent, which lets the service start.
        try {
            return DateStore.isRecorded(context, DateStore.DateKey.SurvivalSendDate.name());
        } catch (Throwable e) {
            CommonUtil.logException("QHStatAgent", "checkBackgroundDataIsSend", e);
            return false;
        }

    }

    /**
     * 距离上次息屏回传是否已超过配置的周期
     */
    private static boolean isSurvivalIntervalElapsed(Context context) {
        // Any error counts as not elapsed, so the non -101 branch will not start the service.
        try {
            return DateStore.isIntervalElapsed(context, DateStore.DateKey.SurvivalSendTime.name(), GlobalConfig.getBgInterval(context));
        } catch (Throwable e) {
            CommonUtil.logException("QHStatAgent", "checkBackgroundDataInterval", e);
            return false;
        }
    }

    public static void startSurvivalFeedback(Context context) {
        try {
            final Context appContext = GlobalConfig.resolveContext(context);
            CommonUtil.logDebug("survivalFeedback", "registed=" + survivalRegistered);
            // Registers at most one survival listener per process. The flag is set only after
            // register returns, so a throw leaves it false and a later call tries again.
            if (!survivalRegistered) {
                NetworkMonitor.register(appContext, new NetworkMonitor.NetworkListener() {
                    @Override
                    public void onNetworkChanged(boolean networkAvailable,
                                                 int networkClass) {

                    }

                    @Override
                    public void onConnectivityChanged(boolean networkAvailable,
                                                      int networkClass) {
                        CommonUtil.logDebug("survivalFeedback", "onConnectivityChanged:networkIsAvailable=" + networkAvailable + ",networkClass=" + networkClass);
                        handleNetwork(networkAvailable, networkClass);
                    }

                    @Override
                    public void onScreenOn(boolean networkAvailable,
                                           int networkClass) {
                        CommonUtil.logDebug("survivalFeedback", "onScreenOn:networkIsAvailable=" + networkAvailable + ",networkClass=" + networkClass);
                        handleNetwork(networkAvailable, networkClass);
                    }

                    // Checks in order: a disabled config stops everything, and debug mode always
                    // starts the service. Network class -101 starts it when no survival send date
                    // is recorded. Any other class also needs the configured interval to have
                    // passed since the last survival send time.
                    private void handleNetwork(boolean networkAvailable, int networkClass) {
                        CommonUtil.logDebug("survivalFeedback", "当前网络名称：" + networkClass + ",networkIsAvailable:" + networkAvailable);
                        try {
                            if (ReportConfig.isDisabled(appContext)) {
                                return;
                            }
                            // 如果是debug模式
                            if (ReportConfig.isDebugMode(appContext)) {
                                CommonUtil.logDebug("survivalFeedback", "当前开启了调试模式");
                                startSurvivalService(appContext);
                                return;
                            }
                            if (networkClass == -101) {
                                if (!checkSurvivalDataSent(appContext)) {
                                    startSurvivalService(appContext);
                                }
                            } else if (isSurvivalIntervalElapsed(appContext)) {
                                if (!checkSurvivalDataSent(appContext)) {
                                    startSurvivalService(appContext);
                                }
                            }
                        } catch (Throwable e) {
                            CommonUtil.logException("QHStatAgent", "", e);
                        }

                    }
                });
                survivalRegistered = true;
            }

        } catch (Throwable e) {
            CommonUtil.logException("QHStatAgent", "checkBackgroundDataInterval", e);
        }
    }

    /**
     * 上报模式
     */
    public static enum Mode {

        A, B
    }

    /**
     * Passed to ReportExecutor.exec with each event; both onEvent overloads use L5.
     */
    public static enum IntervalType {
        L1, L5, L9;

    }
}
