/*
 * Orders a Q-coin payment through QcoinOrderTask and reports the outcome to a PayListener.
 * Depending on two preferences, the reply is either reported at once, or its token and seckey are
 * used to open QcoinActivity for a result, with the final status arriving later through
 * onScreenResult. The static waiting field links the two halves: launchQcoinActivity stores this
 * pay there, and onScreenResult takes it and clears it. Because of that, the request-2 result has
 * to be handed to onScreenResult to finish the flow. Each constructor call sets the Q-coin
 * resource path.
 */
package com.qihoo.gamecenter.sdk.pay.channel;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;

import com.qihoo.gamecenter.sdk.common.PathUtil;
import com.qihoo.gamecenter.sdk.common.SDKVersion;
import com.qihoo.gamecenter.sdk.common.res.ErrorMessages;
import com.qihoo.gamecenter.sdk.common.task.CancelableCallback;
import com.qihoo.gamecenter.sdk.common.util.PrefUtils;
import com.qihoo.gamecenter.sdk.pay.PayApi;
import com.qihoo.gamecenter.sdk.pay.task.QcoinOrderTask;
import com.qihoo.gamecenter.sdk.pay.util.PayLog;
import com.zentero.qcoinpay.QcoinActivity;
import com.zentero.qcoinpay.QcoinUtil;

import org.json.JSONObject;

public class QcoinPay {
    /** The pay whose Q-coin screen is open; the screen's result comes back to the container's control. */
    private static QcoinPay waiting;

    private Activity activity;
    private PayApi.PayListener callback;
    private Intent intent;
    /**
     * Set from order_id on an error-free reply; onScreenResult reports it with both success and
     * failure.
     */
    private String orderId;

    public QcoinPay(Activity activity, Intent intent, PayApi.PayListener callback) {
        this.intent = intent;
        this.activity = activity;
        this.callback = callback;
        // The path combines SDK_NEW_VERSION_CODE with a fixed suffix; for example, a version code
        // of 1000 gives 360sdk_res/res_1000_7.dat.
        String resPath = "360sdk_res/res_" + SDKVersion.SDK_NEW_VERSION_CODE + "_7.dat";
        PayLog.debug("QihooCoinPay", "360bi res_path:" + resPath);
        QcoinUtil.setResFullPath(resPath);
    }

    public void startQcoinPay() {
        QcoinOrderTask orderTask = new QcoinOrderTask(this.activity, this.intent);
        orderTask.request(new CancelableCallback() {
            @Override
            public void onJsonResult(int code, String message, JSONObject result) {
                int errorCode;
                PayLog.debug("QihooCoinPay", "\nOrder Info: \n", result);
                // Called before any branch, so the listener hears about the reply even when a
                // failure status follows.
                QcoinPay.this.callback.onOrderResponse(true, null);
                // The token path is taken only when pay_pwd_switch reads 0 and qcoin_pwd_switch
                // reads 1. Any other pair of values uses the plain handling further down.
                if((PrefUtils.getInt(QcoinPay.this.activity, "pay_pwd_switch") == 0) && (PrefUtils.getInt(QcoinPay.this.activity, "qcoin_pwd_switch") == 1)) {
                    // In this path, a non-zero code and a null result both end as LOCERROR with
                    // the task's message.
                    if((code == 0) && (result != null)) {
                        errorCode = result.optInt("error_code");
                        if(errorCode == 0) {
                            QcoinPay.this.orderId = result.optString("order_id");
                            // A record with both token and seckey opens the Q-coin screen. Without
                            // a record, the order id alone decides between SUCCESS and FAILURE.
                            JSONObject record = result.optJSONObject("record");
                            if(record != null) {
                                String token = record.optString("token");
                                String secKey = record.optString("seckey");
                                if((!TextUtils.isEmpty(token)) && (!TextUtils.isEmpty(secKey))) {
                                    // ONGOING is reported before the screen starts; the final
                                    // status comes later from onScreenResult.
                                    QcoinPay.this.callback.onPayResult(PayApi.PayStatus.ONGOING, QcoinPay.this.orderId, "调用360币sdk");
                                    QcoinPay.this.launchQcoinActivity(token, secKey);
                                }
                                else {
                                    QcoinPay.this.callback.onPayResult(PayApi.PayStatus.ORDER_FAILURE, "", ErrorMessages.getString(ErrorMessages.StringId.order_num_achieve_fail));
                                }
                            }
                            else if(!TextUtils.isEmpty(QcoinPay.this.orderId)) {
                                QcoinPay.this.callback.onPayResult(PayApi.PayStatus.SUCCESS, QcoinPay.this.orderId, "");
                            }
                            else {
                                QcoinPay.this.callback.onPayResult(PayApi.PayStatus.FAILURE, "", ErrorMessages.getString(ErrorMessages.StringId.order_num_achieve_fail));
                            }

                            return;
                        }
                        else if((errorCode != 4010201) && (errorCode != 4010202)) {
                            if((errorCode == 4009911) || (errorCode == 4009912) || (errorCode == 4009913) || (errorCode == 4009914)) {
                                QcoinPay.this.callback.onPayResult(PayApi.PayStatus.QT_INVALID, "", "登录已失效,请重新登录");
                            }
                            else {
                                QcoinPay.this.callback.onPayResult(PayApi.PayStatus.ORDER_FAILURE, "", result.optString("error"));
                            }

                            return;
                        }

                        QcoinPay.this.callback.onPayResult(PayApi.PayStatus.TOKEN_INVALID, "", "登录已失效，请重新登录");
                        return;
                    }

                    QcoinPay.this.callback.onPayResult(PayApi.PayStatus.LOCERROR, "", message);
                    return;
                }

                if(code != 0) {
                    QcoinPay.this.callback.onPayResult(PayApi.PayStatus.LOCERROR, "", message);
                    return;
                }

                // This value is Integer.MAX_VALUE and matches no code below, so a null result ends
                // at the final ORDER_FAILURE with an empty message.
                errorCode = 2147483647;
                String errorMessage;
                if(result != null) {
                    errorCode = result.optInt("error_code");
                    errorMessage = result.optString("error");
                    PayLog.debug("QihooCoinPay", "下单请求结果：" + result.toString());
                }
                else {
                    errorMessage = "";
                }

                if(errorCode == 0) {
                    // Both success branches report the same SUCCESS, and the first only adds a log
                    // line. Any non-empty order_id with error_code 0 therefore reports SUCCESS,
                    // whatever code and paydata say.
                    String resultCode = result.optString("code");
                    String payData = result.optString("paydata");
                    QcoinPay.this.orderId = result.optString("order_id");
                    if(("success".equals(resultCode)) && (!TextUtils.isEmpty(payData)) && (!TextUtils.isEmpty(QcoinPay.this.orderId))) {
                        PayLog.debug("QihooCoinPay", "下单成功");
                        QcoinPay.this.callback.onPayResult(PayApi.PayStatus.SUCCESS, QcoinPay.this.orderId, "");
                    }
                    else if(!TextUtils.isEmpty(QcoinPay.this.orderId)) {
                        QcoinPay.this.callback.onPayResult(PayApi.PayStatus.SUCCESS, QcoinPay.this.orderId, "");
                    }
                    else {
                        PayLog.debug("QihooCoinPay", "下单失败：errCode=0，但其他数据异常");
                        QcoinPay.this.callback.onPayResult(PayApi.PayStatus.ORDER_FAILURE, "", ErrorMessages.getString(ErrorMessages.StringId.order_num_achieve_fail));
                    }

                    return;
                }

                PayLog.debug("QihooCoinPay", "下单失败");
                // result is non-null here, since a non-default error code can only come from a
                // parsed reply.
                if((errorCode == 400) || (errorCode == 4009909)) {
                    QcoinPay.this.callback.onPayResult(PayApi.PayStatus.ORDER_FAILURE, "", result.optString("error"));
                    return;
                }

                if((errorCode == 4010201) || (errorCode == 4010202)) {
                    QcoinPay.this.callback.onPayResult(PayApi.PayStatus.TOKEN_INVALID, "", "登录已失效,请重新登录");
                    return;
                }

                if((errorCode == 4009911) || (errorCode == 4009912) || (errorCode == 4009914) || (errorCode == 4009913)) {
                    QcoinPay.this.callback.onPayResult(PayApi.PayStatus.QT_INVALID, "", "登录已失效,请重新登录");
                    return;
                }

                QcoinPay.this.callback.onPayResult(PayApi.PayStatus.ORDER_FAILURE, "", errorMessage);
            }
        });
    }

    private void launchQcoinActivity(String token, String secKey) {
        // The order intent is cloned, so the extras added for the Q-coin screen stay off the
        // intent the caller passed in.
        Intent qcoinIntent = ((Intent)this.intent.clone());
        qcoinIntent.setClass(this.activity, QcoinActivity.class);
        qcoinIntent.putExtra("basefolder_load", PathUtil.getBaseFolder(this.activity) + "698");
        qcoinIntent.putExtra("token", token);
        qcoinIntent.putExtra("seckey", secKey);
        // waiting is set before the screen starts so that its result finds this pay. A later
        // launch before any result replaces it, and only the newer pay's listener hears a result.
        waiting = this;
        // Request code 2 is the one onScreenResult expects.
        this.activity.startActivityForResult(qcoinIntent, 2);
    }

    /** The Q-coin screen's result (request 2): create_order_state 1100 paid, else not, as RechargeQcoinOrderTask maps it. */
    public static void onScreenResult(Intent data) {
        QcoinPay pay = waiting;
        // Clearing before the null check means each launch reports at most once; a repeated or
        // unexpected call finds null and returns.
        waiting = null;
        if (pay == null) {
            return;
        }
        // A null intent, or a missing extra that reads as 0, both lead to FAILURE. A missing
        // error_msg gives a null message.
        if (data != null && data.getIntExtra("create_order_state", 0) == 1100) {
            pay.callback.onPayResult(PayApi.PayStatus.SUCCESS, pay.orderId, "");
        } else {
            pay.callback.onPayResult(PayApi.PayStatus.FAILURE, pay.orderId, data == null ? "" : data.getStringExtra("error_msg"));
        }
    }
}
