/*
 * Sends periodic heartbeats to the server while an activity is registered, and also one-off
 * payment heartbeats. startHeartbeat schedules a runnable on a shared static Handler. Each run
 * posts the heartbeat parameters from a new thread and then schedules itself again. stopHeartbeat
 * removes the runnable and clears the activity and the handler. Server results are only logged.
 */
package com.qihoo.gamecenter.sdk.common.util;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.text.TextUtils;

public class HeartbeatManager {

    /**
     * Created when the class loads, so it binds to the Looper of that thread, which must have one.
     */
    private static Handler handler = new Handler();
    private static Activity currentActivity;



    //上传心跳的间隔时间，毫秒为单位,这里设为3分钟(3*60*1000)
    private static long	heartbeatIntervalMs = 180000;

    private static Runnable heartbeatRunnable = new Runnable() {
        @Override
        public void run() {
            uploadHeartbeat(currentActivity);//上传心跳
            // Rescheduling after each upload keeps the cycle going until stopHeartbeat removes the
            // callback.
            handler.postDelayed(this, heartbeatIntervalMs);
        }
    };

    public static void setActivity(Activity activity){
        currentActivity = activity;
    }

    public static void startHeartbeat(Activity activity) {
        if (activity == null) {
            return;
        }

        setActivity(activity);

        if (handler == null) {
            // After stopHeartbeat, this recreates the handler on the Looper of the calling thread.
            handler = new Handler();
        }

        // Removing the pending callback first means repeated starts never stack up parallel
        // cycles. The first upload comes one full interval after start, not at once.
        handler.removeCallbacks(heartbeatRunnable);
        handler.postDelayed(heartbeatRunnable, heartbeatIntervalMs);
    }

    private static void uploadHeartbeat(final Activity activity){
        if (activity == null) {
            return;
        }
        final String baseUrl = ServerConfig.getBaseUrl(activity);
        TestLog.log("上传心跳的 baseUrl=" + baseUrl);
        if (TextUtils.isEmpty(baseUrl)) {
            return;
        }
        try {
            // The HTTP post runs off the calling thread and uses the activity passed to this call,
            // even if setActivity changes it later.
            new Thread(new Runnable() {
                @Override
                public void run() {
                    HttpClient.HttpResult result = HttpClient.post(baseUrl, ServerConfig.getHeartbeatParams(activity));
                    if (result != null) {
                        TestLog.log("result.statusCode=" + result.statusCode);
                        TestLog.log("result.strResult=" + result.strResult);
                    }
                }
            }).start();
        } catch (Exception e) {
        }
    }

    public static void stopHeartbeat() {
        try {
            handler.removeCallbacks(heartbeatRunnable);
            currentActivity = null;
            handler = null;
        } catch (Exception e) {
        }
    }

    /**
     * 支付的心跳
     * @param context
     */
    public static void uploadPaymentHeartbeat(final Context context){
        // Sends once; nothing schedules it again.
        if (context == null) {
            return;
        }
        final String baseUrl = ServerConfig.getBaseUrl(context);
        TestLog.log("上传支付心跳的 baseUrl=" + baseUrl);
        if (TextUtils.isEmpty(baseUrl)) {
            return;
        }
        try {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    HttpClient.HttpResult result = HttpClient.post(baseUrl, ServerConfig.getPaymentParams(context));
                    if (result != null) {
                        TestLog.log("result.statusCode=" + result.statusCode);
                        TestLog.log("result.strResult=" + result.strResult);
                    }
                }
            }).start();
        } catch (Exception e) {
        }
    }
}
