/*
 * Runs a registration by text message: it asks for the send-SMS permission, sends a message
 * carrying a random code, then polls a server until a result for that code arrives. start2 stores
 * the context, intent and callback, requests the permission and starts a Timer. The Timer calls
 * notifyResult once the permission is present, or notifyPermissionDenied after about 14 seconds.
 * runSendFlow runs on the Timer thread and blocks on the shared ThreadSync until the send-failure
 * receiver or the polling thread stores a value under "result" in the shared map. The map then
 * goes to the callback through the Handler.
 */
package com.qihoo.gamecenter.sdk.login.plugin.request;

import android.Manifest;
import android.app.Activity;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;
import android.support.v4.app.ActivityCompat;
import android.telephony.SmsManager;
import android.text.TextUtils;

import com.qihoo.gamecenter.sdk.common.PermissionUtil;
import com.qihoo.gamecenter.sdk.common.info.AppInfo;
import com.qihoo.gamecenter.sdk.common.stats.ErrorReporter;
import com.qihoo.gamecenter.sdk.common.util.ThreadSync;
import com.qihoo.gamecenter.sdk.common.util.ToastUtil;
import com.qihoo.gamecenter.sdk.login.plugin.helper.CryptoUtils;
import com.qihoo.gamecenter.sdk.login.plugin.helper.IntentParams;
import com.qihoo.gamecenter.sdk.login.plugin.helper.LoginLog;
import com.qihoo.gamecenter.sdk.login.plugin.helper.LoginStatUtils;
import com.qihoo.gamecenter.sdk.login.plugin.helper.RequestUtil;
import com.qihoo.gamecenter.sdk.login.plugin.http.HttpServerAgentWrap;
import com.qihoo.gamecenter.sdk.login.plugin.login.LoginConfigHelper;

import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 上行短信注册：自动发送短信并轮询注册结果
 */
public class UpLineSmsRegister {
    private Context context;
    /**
     * Created when the object is built, so callbacks and toasts are posted to the Looper of the
     * thread that constructed this object.
     */
    private Handler handler = new Handler();
    private RegisterCallback callback;
    /**
     * Coordinates runSendFlow with the receiver and the polling thread; each of those calls
     * reset() right after putting a result into the map.
     */
    private ThreadSync state = new ThreadSync();
    /**
     * The one send-status receiver that is currently registered; unregisterSendReceiver only ever
     * removes this one.
     */
    private BroadcastReceiver sendReceiver = null;
    /**
     * Read by the polling thread on every loop; it is volatile because runSendFlow sets it on a
     * different thread.
     */
    private volatile boolean running = false;

    /**
     * Kept only so the polling thread can read the insdk version from the launch parameters.
     */
    private Intent intent;
	private Timer timer;
   private void cancelTimer(){
	   // Safe to call repeatedly and from inside the TimerTask itself, because the field is
	   // cleared after the first cancel.
	   if (this.timer != null) {
           this.timer.cancel();
           this.timer = null;
       }
   }
   
    // 已获得发短信权限后执行发送流程并回调结果
   private void notifyResult(){
	   // Blocks the calling Timer thread until a result exists or sending fails. The callback is
	   // then posted to the handler's thread, and the timer is cancelled so the permission check
	   // does not fire again.
	   final Map result = runSendFlow();
       LoginLog.logInfo("Plugin.UpLineSmsRegister", "result: " + result.toString());
       if (handler == null) {
           handler = new Handler();
       }
       handler.postDelayed(new Runnable() {
           @Override
           public void run() {
               if (callback != null) {
                   callback.onResult(result);
               }
           }
       }, 0L);
       cancelTimer();
   }
   
   
     
   /**
    * Shows the toast and reports error 9997 with an empty code on the handler's thread, then stops
    * the permission timer.
    */
   private void notifyPermissionDenied(final Activity activity){
	   if(handler == null){
           handler = new Handler();
       }
       handler.postDelayed(new Runnable() {
           @Override
           public void run() {
        	   ToastUtil.showToast(activity, "短信权限可能被拒绝，此功能无法使用，请到应用设置里打开短信相关权限");
        	   if (callback != null) {
                   Map result = new HashMap();
                   result.put("result", buildErrorJson("", 9997));
                   callback.onResult(result);
               }
           }
       }, 0L);
       
       cancelTimer();
   }
   

    /**
     * 申请发短信权限，获得权限后发送注册短信
     *
     * @param context  调用者
     * @param intent   启动参数
     * @param callback 发送短信流程完毕回调
     */
    public void start2(Context context, Intent intent, RegisterCallback callback) {
        // Nothing happens unless the context is an Activity, because requesting a permission and
        // checking whether it is finishing both need one.
        this.context = context;
        this.intent = intent;
        this.callback = callback;
        if (context instanceof Activity) {
            final Activity activity = (Activity) context;

				LoginLog.logInfo("permission_test1",
						"start check!!!");
				try {
					// Request code 105 is not handled by any result callback here; the grant is
					// detected by polling instead.
					ActivityCompat.requestPermissions(activity,
							new String[] { Manifest.permission.SEND_SMS },
							105);
					final long startTime = System.currentTimeMillis();
			         timer = new Timer();
			         // The first check runs 1 s after start and then every 2 s. For example, a
			         // user who never answers is checked at 1, 3, …, 13 s and is reported denied
			         // at the 15 s check, the first one past 14000 ms. All ticks share the single
			         // Timer thread, so while notifyResult blocks, no further check runs.
			         timer.scheduleAtFixedRate(new TimerTask() {
						@Override
						public void run() {
			        	     
			        	  		   if (activity != null && !activity.isFinishing()) {
							 if (PermissionUtil.hasPermission(activity,
							 Manifest.permission.SEND_SMS)) {
							 LoginLog.logInfo("permission_test1",
							 "success to sendmsg2222");
							  notifyResult();
							 } else if(System.currentTimeMillis() -
							 startTime > (1000 * 14)){
								 LoginLog.logInfo("permission_test1", "timeout!!!");
								 notifyPermissionDenied(activity);
							 }
							 } else {
							 // If the activity is gone or finishing, polling stops silently and no
							 // callback is made.
							 cancelTimer();
							 }
			        	   }
			        	   
					}, 1000, 1000 * 2);
				} catch (Exception e) {
				}

        }
    }

    /**
     * 启动发送短信的工作流
     *
     * @return
     */
    private Map runSendFlow() {
        // Marks the flow as live before polling starts so the polling thread's first check sees
        // true.
        running = true;
        state.signal();
        HashMap resMap = new HashMap();
        // The random code ties together the outgoing message, the broadcast action and the server
        // query.
        String code = RequestUtil.generateRandCode(context);

        // 发短信
        if (!sendSmsCode(context, code, resMap)) {
            // Send failure returns at once with errno 9997; the receiver has already been removed
            // by sendSmsCode.
            resMap.put("result", buildErrorJson(code, 9997));
            return resMap;
        } else {
            // 获得结果
            pollServerResult(context, code, resMap);
        }

        // Waits only if no result was stored yet. If the receiver or poller already filled the
        // map, waiting could miss the reset that has already happened.
        if (state.isSignaled() && resMap.isEmpty()) {
            state.await();
        }
        // Clearing the flag makes the polling thread stop at its next loop check. Unregistering
        // here covers the case where the send-status broadcast never arrived.
        running = false;
        unregisterSendReceiver(context);
        LoginLog.logInfo("Plugin.UpLineSmsRegister", "send query exit!");
        return resMap;
    }

    /**
     * 对于发送短信，如果出现异常和主动返回值的错误情况，那么可以在当前线程中
     * 获得最后一次结果
     *
     * @param context
     * @param code
     * @param resMap
     * @return
     */
    private boolean sendSmsCode(final Context context, final String code,
                                final HashMap resMap) {
        // Returns false when the map is null or the code is empty, and also when handing the
        // message to SmsManager throws. A delivery failure reported later by the radio is written
        // into the map by the receiver instead.
        LoginLog.logInfo("Plugin.UpLineSmsRegister", "doSendSms entry code: ", code,
                " resMap: ", resMap);
        if (resMap == null || TextUtils.isEmpty(code)) {
            return false;
        }

        // 注册发送监听
        registerSendReceiver(context, code, new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent arg1) {
                // Only the result code of this broadcast is examined; any value other than
                // RESULT_OK counts as failure.
                int resultCode = getResultCode();
                LoginLog.logInfo("Plugin.UpLineSmsRegister", "onReceive ", resultCode);
                switch (resultCode) {
                    case Activity.RESULT_OK:
                        LoginLog.logInfo("Plugin.UpLineSmsRegister", "send sms success!");
                        break;
                    default:
                        LoginLog.logInfo("Plugin.UpLineSmsRegister", "send sms error!");
                        // Locks the same map as the polling thread, so a send failure and a server
                        // result cannot both be written.
                        synchronized (resMap) {
                            resMap.put("result", buildErrorJson(code,
                                    9997));
                            ErrorReporter.report(UpLineSmsRegister.this.context,
                                    "360sdk_register_sms_failed", RequestUtil.buildErrorInfo(9997,
                                    "SmsManager的code:" + resultCode, "code是SnsManager里的错误码:收到短信发送失败的广播，短信发送失败"));
                            state.reset();
                        }
                        break;
                }
                // The receiver removes itself after one broadcast, whether the send succeeded or
                // failed.
                unregisterSendReceiver(context);
            }
        });

        // 真正发送短信
        if (!sendTextSms(buildSmsBody("", code), code)) {
            // No broadcast will come for a send that threw, so the receiver is removed here.
            unregisterSendReceiver(context);
            return false;
        }
        return true;
    }

    /**
     * 直接发送短信
     *
     * @param content
     * @param code
     * @return
     */
    private boolean sendTextSms(String content, String code) {
        try {
            SmsManager smsManager = SmsManager.getDefault();
            // The action name carries the code so only the receiver registered for this code gets
            // the send status.
            Intent intent = new Intent("qh_sdk_send_sms_action_" + code);
            PendingIntent pi = PendingIntent.getBroadcast(context, 0, intent, 0);
            // The destination number comes from login config, with a built-in fallback when none
            // is configured.
            String number=LoginConfigHelper.getUplineNumber(context, "10690133603");
            smsManager.sendTextMessage(number, null, content, pi, null);
            LoginLog.logInfo("Plugin.UpLineSmsRegister", "SMS: " + content);
            return true;
        } catch (Exception e) {
            LoginLog.logError("Plugin.UpLineSmsRegister", "send sms error!");
            ErrorReporter.report(context, "360sdk_register_sms_failed", RequestUtil
                    .buildErrorInfo(9997, "没有code,短信权限问题", e.toString()));
            return false;
        }
    }

    /**
     * Starts a background thread and returns at once, so the map is filled asynchronously. It does
     * nothing if the map is null or the code is empty.
     */
    private void pollServerResult(final Context context, final String code,
                                  final HashMap resMap) {
        if (resMap == null || TextUtils.isEmpty(code)) {
            return;
        }

        new Thread(new Runnable() {
            @Override
            public void run() {
                long timeBegin = System.currentTimeMillis();
                String insdkVersion = IntentParams.getInsdkVersion(intent);
                String url = RequestUtil.buildRequestUrl(context, code, null, insdkVersion);
                LoginLog.logInfo("Plugin.UpLineSmsRegister", "check url: " + url);

                long start = System.currentTimeMillis();
                int timeIndex = 0;
                String server_ret = "";

                while (true) {
                    LoginLog.logInfo("Plugin.UpLineSmsRegister", "main working: ", running);
                    if (!running) {
                        LoginLog.logInfo("Plugin.UpLineSmsRegister", "main is not running stop polling");
                        break;
                    }

                    // 延迟，这里在轮询间隔开始的时候休眠
                    try {
                        // The thread sleeps before each request: 5 s before the first, 2 s before
                        // the second and third, then 5 s. Ignoring request time, requests go out
                        // near 5, 7, 9, 14, 19, 24 and 29 s, and the check after the next sleep,
                        // near 34 s, passes the 30000 ms limit.
                        if (1 == timeIndex
                                || 2 == timeIndex) {
                            Thread.sleep(2000L);
                        } else {
                            Thread.sleep(5000L);
                        }
                    } catch (InterruptedException e) {
                        // An interrupt only logs the error; the loop carries on with the timeout
                        // check.
                        LoginLog.logErrorWithThrowable("Plugin.UpLineSmsRegister", "send sms query sleep error!", e);
                    }

                    // 如果超时
                    if (System.currentTimeMillis() - start >= 30000L) {
                        synchronized (resMap) {
                            // A result that was already stored, or a flow that has ended, wins
                            // over the timeout error.
                            if (!running || !resMap.isEmpty()) {
                                break;
                            }
                            // Timeout reports errno 9999 and records the last server reply, or an
                            // empty string if no request was made yet.
                            resMap.put("result", buildErrorJson(code, 9999));
                            ErrorReporter.report(context, "360sdk_register_sms_failed", RequestUtil
                                    .buildErrorInfo(9999, "无", "上行短信注册轮询时间过长"));
                            LoginStatUtils.sendApiErrorStat(context, String.valueOf(1020302),
                                    url, server_ret, false);
                            state.reset();
                        }
                        break;
                    }

                    // 获得请求
                    server_ret = HttpServerAgentWrap.requestUrlWithParam(context, url, null);
                    LoginLog.logInfo("Plugin.UpLineSmsRegister", "server_ret: " + server_ret);

                    synchronized (resMap) {
                        // This check repeats after the request because the receiver may have
                        // stored a send failure during the network call.
                        if (!running || !resMap.isEmpty()) {
                            break;
                        }
                        if (parsePollResponse(code, server_ret, resMap, url)) {
                            state.reset();
                            break;
                        }
                    }
                    timeIndex++;
                }
                // The total polling time is saved whether the loop ended by result, timeout or the
                // running flag.
                long cost = System.currentTimeMillis() - timeBegin;
                LoginStatUtils.saveRegisterTimeCost(context, cost, "uplinesmsreg");

            }
        }).start();
    }

    /**
     * 构建发送出去的短信文本
     *
     * @param code
     * @return
     */
    private String buildSmsBody(String vc, String code) {
        // Builds "vc##code##appId##text". With an empty vc, which is the only value start2's flow
        // passes, the first field is "auto".
        String appId = AppInfo.getAppId(context);
        String shorVc = TextUtils.isEmpty(vc) ? "auto" : CryptoUtils.encode(vc)
                .toLowerCase();

        String smsSource = String.format(
                "%s##%s##%s##该短信用于360游戏注册/登录", shorVc, code, appId);

        // Counts bytes in the platform default charset. If the message is over 140 bytes, the
        // trailing Chinese text is replaced by "no" and the UTF-8 bytes are decoded again as
        // GB2312.
        int byteLen = smsSource.getBytes().length;
        LoginLog.logInfo("Plugin.UpLineSmsRegister", "sms byte len: ", byteLen);
        if (byteLen > 140) {
            smsSource = String.format("%s##%s##%s##no",
                    shorVc, code, appId);
            try {
                smsSource = new String(smsSource.getBytes("UTF-8"), "GB2312");
                LoginLog.logInfo("Plugin.UpLineSmsRegister", "转码 -> UTF-8 -> GB2312");
            } catch (UnsupportedEncodingException e) {
                LoginLog.logErrorWithThrowable("Plugin.UpLineSmsRegister", "get formated sms error!", e);
            }
        }

        return smsSource;
    }

    /**
     * 解析轮询返回结果
     *
     * @param code
     * @param server_ret
     * @param resMap
     * @return
     */
    private boolean parsePollResponse(String code, String server_ret, Map resMap, String url) {
        // A true return means the map now holds a result and polling must stop; false means poll
        // again. An empty reply ends polling with errno 9999.
        if (TextUtils.isEmpty(server_ret)) {
            resMap.put("result", buildErrorJson(code, 9999));
            ErrorReporter.report(context, "360sdk_register_sms_failed",
                    RequestUtil.buildErrorInfo(9999, "无", "上行短信注册轮询接口的result是空的"));
            LoginStatUtils.sendApiErrorStat(context, "-1", url, "", false);
            return true;
        }

        JSONObject root;
        try {
            root = new JSONObject(server_ret);
            // A missing errno reads as -1, so a reply without one is treated as an outer failure.
            int errno = root.optInt("errno", -1);
            String errmsg = root.optString("errmsg", "");
            //最外层errno不成功，直接走失败逻辑
            if (errno != 0) {
                resMap.put("result", buildErrorJson(code, 9999));
                ErrorReporter.report(context, "360sdk_register_sms_failed",
                        RequestUtil.buildErrorInfo(9999, "上行短信注册轮询接口最外层errno:" + errno, errmsg));
                LoginStatUtils.sendApiErrorStat(context, String.valueOf(errno), url, server_ret, false);
                return true;
            }
            // getJSONObject throws when "data" is absent or not an object; the catch below then
            // returns false, so a malformed reply causes another poll rather than a failure.
            JSONObject data = root.getJSONObject("data");
            int dataErrno = data.optInt("errno", -1);
            // 1020302 以外的结果都结束轮询
            if (dataErrno != 1020302) {
                resMap.put("result", data
                        .toString());
                LoginLog.logInfo("Plugin.UpLineSmsRegister", "轮询返回：" + data.toString());
                // A final reply without a devicetoken is also sent to the API error statistics,
                // alongside its stored result.
                String token = data.optString("devicetoken", "");
                if (TextUtils.isEmpty(token)) {
                    LoginStatUtils.sendApiErrorStat(context, String.valueOf(dataErrno), url, server_ret, false);
                }
                return true;
            } else {
                // 继续轮询，上报错误信息
                ErrorReporter.report(context, "360sdk_register_sms_failed",
                        RequestUtil.buildErrorInfo(9999, "轮询接口data数据里层errno:" + dataErrno,
                                "请根据data里层errno查询相应错误信息,此时是继续轮询的"));
            }
        } catch (JSONException e) {
            LoginLog.logErrorWithThrowable("Plugin.UpLineSmsRegister", "parse server ret error!", e);
        }
        return false;
    }

    /**
     * 构建失败的json数据
     */
    private String buildErrorJson(String code, int number) {
        // Produces the failure payload with isregsucc "no", an empty mobile, the code and the
        // given errno. It returns null only if building the JSON throws.
        JSONObject root;
        try {
            root = new JSONObject();
            root.put("isregsucc", "no");
            root.put("mobile", "");
            root.put("randcode", code);
            root.put("errno", number);
            return root.toString();
        } catch (JSONException e) {
            LoginLog.logErrorWithThrowable("Plugin.UpLineSmsRegister", "get failed resp error!",
                    e);
        }
        return null;
    }

    /**
     * 注册短信状态接收器
     */
    private void registerSendReceiver(Context context, String code,
                                      BroadcastReceiver receiver) {
        LoginLog.logInfo("Plugin.UpLineSmsRegister", "registerSmsSendResultReceiver Entry! code = ",
                code);
        // A null receiver or an empty code means nothing is registered and the field keeps its old
        // value.
        if (receiver != null && !TextUtils.isEmpty(code)) {
            try {
                context.registerReceiver(receiver,
                        new IntentFilter(
                                "qh_sdk_send_sms_action_" + code));
                // The new receiver is registered first, then any earlier one is removed, so the
                // field always names the latest registration.
                if (sendReceiver != null) {
                    // 先前有注册过的情况
                    unregisterSendReceiver(context);
                }
                sendReceiver = receiver;
            } catch (Throwable e) {
                e.printStackTrace();
                LoginLog.logErrorWithThrowable("Plugin.UpLineSmsRegister",
                        "reg sms send receiver error!", e);
            }
            LoginLog.logInfo("Plugin.UpLineSmsRegister", "reg sms receiver fine");
        }
    }

    /**
     * 注销短信状态接收器
     */
    private void unregisterSendReceiver(Context context) {
        // Errors are logged and swallowed, so calling this twice or after the receiver was already
        // removed does no harm.
        LoginLog.logInfo("Plugin.UpLineSmsRegister", "unregisterSmsSendResultReceiver Entry!");
        try {
            if (sendReceiver != null) {
                context.unregisterReceiver(sendReceiver);
                sendReceiver = null;
            }
        } catch (Throwable e) {
            e.printStackTrace();
            LoginLog.logErrorWithThrowable("Plugin.UpLineSmsRegister",
                    "unregister sms send receiver error!", e);
        }
    }
}
