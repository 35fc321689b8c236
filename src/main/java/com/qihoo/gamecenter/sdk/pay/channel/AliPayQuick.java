/*
 * Requests an Alipay order through AliPayDaikouOrderTask and turns the server reply into one
 * PayListener outcome: either a result status, or the start of a signing step in the Alipay app.
 * startDaikouPay sends the request. Its callback reads code, error_code, order_id and paydata,
 * keeps the order id in a field, and passes any sign_url found in paydata to startAlipaySign,
 * which opens Alipay through an alipays: link. Each reply first calls onOrderResponse. Events then
 * go to EventReporter, and failures also go to ErrorReporter for users whom a preference marks as
 * signed.
 */
package com.qihoo.gamecenter.sdk.pay.channel;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import com.qihoo.gamecenter.sdk.common.EventReporter;
import com.qihoo.gamecenter.sdk.common.res.ErrorMessages;
import com.qihoo.gamecenter.sdk.common.stats.ErrorReporter;
import com.qihoo.gamecenter.sdk.common.task.CancelableCallback;
import com.qihoo.gamecenter.sdk.common.util.PrefUtils;
import com.qihoo.gamecenter.sdk.common.util.ToastUtil;
import com.qihoo.gamecenter.sdk.pay.PayApi;
import com.qihoo.gamecenter.sdk.pay.component.LoadingDialog;
import com.qihoo.gamecenter.sdk.pay.task.AliPayDaikouOrderTask;
import com.qihoo.gamecenter.sdk.pay.util.AppInstallChecker;
import com.qihoo.gamecenter.sdk.pay.util.PayLog;
import com.qihoo.gamecenter.sdk.pay.view.APayContainer;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import org.json.JSONException;
import org.json.JSONObject;

public class AliPayQuick {
    /**
     * Set from order_id whenever a reply carries a result object, and empty when that key is
     * missing; the last failure branch uses it to choose FAILURE or ORDER_FAILURE.
     */
    private String orderId;
    private Activity activity;
    private PayApi.PayListener callback;
    private Intent intent;
    private boolean signFlag;
    private String extraParam;
    /**
     * May be null; startAlipaySign checks it before marking the container as signing.
     */
    private APayContainer payContainer;

    public AliPayQuick(APayContainer container, Activity activity, Intent intent, PayApi.PayListener callback, boolean signFlag, String extraParam) {
        this.intent = intent;
        this.activity = activity;
        this.callback = callback;
        this.signFlag = signFlag;
        this.extraParam = extraParam;
        this.payContainer = container;
    }

    public void startDaikouPay() {
        EventReporter.report(this.activity, true, "order_daikou_start", false, false, null);
        // signFlag and extraParam go to the task unchanged; extraParam is also passed as the
        // second argument of request, after the callback.
        AliPayDaikouOrderTask orderTask = new AliPayDaikouOrderTask(this.activity, this.intent, this.signFlag, this.extraParam);
        orderTask.request(new CancelableCallback() {
            @Override
            public void onJsonResult(int code, String message, JSONObject result) {
                String payData;
                String errorMessage;
                int errorCode;
                // The preference key is built per user from the intent's qihoo_user_id extra. When
                // the value is false, failures are reported to EventReporter only, not to
                // ErrorReporter.
                boolean signedDaikou = PrefUtils.getBoolean(AliPayQuick.this.activity, "IsSignAliPayDaiKou" + AliPayQuick.this.intent.getStringExtra("qihoo_user_id"), false);
                PayLog.debug("ALiPayQuick", "\nOrder Info: \n", result);
                // This runs before any branch, so the listener learns that the request came back
                // even when a later branch reports failure.
                AliPayQuick.this.callback.onOrderResponse(true, null);
                // A non-zero code from the task ends here with LOCERROR and the task's own
                // message; the result object is not read.
                if(code != 0) {
                    AliPayQuick.this.callback.onPayResult(PayApi.PayStatus.LOCERROR, "", message);
                    EventReporter.report(AliPayQuick.this.activity, true, "order_daikou_fail", true, false, message);
                }
                else {
                    // Integer.MAX_VALUE matches none of the codes checked below, so a null result
                    // falls through to the last branch with an empty message.
                    int defaultErrorCode = Integer.MAX_VALUE;
                    if(result != null) {
                        // optInt gives 0 for a missing error_code, so a reply without that key
                        // takes the success branch.
                        errorCode = result.optInt("error_code");
                        errorMessage = result.optString("error");
                        PayLog.debug("ALiPayQuick", "下单请求结果：" + result.toString());
                        AliPayQuick.this.orderId = result.optString("order_id");
                    }
                    else {
                        errorMessage = "";
                        errorCode = defaultErrorCode;
                    }

                    // errorCode can be 0 only when result was present, so result is used here
                    // without a null check.
                    if(errorCode == 0) {
                        payData = result.optString("paydata");
                        JSONObject payDataJson = null;
                        try {
                            // A missing paydata yields an empty string, which fails to parse.
                            // payDataJson then stays null, and the check below reports
                            // ORDER_FAILURE.
                            payDataJson = new JSONObject(payData);
                        }
                        catch(JSONException e) {
                            e.printStackTrace();
                        }

                        if((TextUtils.isEmpty(payData)) || (TextUtils.isEmpty(AliPayQuick.this.orderId)) || payDataJson == null) {
                            PayLog.debug("ALiPayQuick", "下单失败：errCode=0，但其他数据异常");
                            AliPayQuick.this.callback.onPayResult(PayApi.PayStatus.ORDER_FAILURE, "", ErrorMessages.getString(ErrorMessages.StringId.order_num_achieve_fail));
                            if(signedDaikou) {
                                ErrorReporter.reportWithParams(AliPayQuick.this.activity, "360sdk_pay_alipay_daikou_sign_failed", ErrorReporter.buildParams("PayFailedReason", "订单相关数据为空"));
                            }

                            EventReporter.report(AliPayQuick.this.activity, true, "order_daikou_fail", true, false, "订单相关数据为空");
                        }
                        else {
                            PayLog.debug("ALiPayQuick", "下单成功");
                            String signUrl = payDataJson.optString("sign_url");
                            PayLog.debug("ALiPayQuick", "下单成功,sign_url=" + signUrl);
                            // With no sign_url there is no signing step, and the order is reported
                            // as SUCCESS directly.
                            if(TextUtils.isEmpty(signUrl)) {
                                AliPayQuick.this.callback.onPayResult(PayApi.PayStatus.SUCCESS, AliPayQuick.this.orderId, "");
                                ErrorReporter.report(AliPayQuick.this.activity, "360sdk_pay_alipay_daikou_sign_success");
                            }
                            else {
                                // startAlipaySign runs before onSignStarted. onSignStarted is
                                // still called when startAlipaySign returns early because there is
                                // no activity or Alipay is not installed.
                                AliPayQuick.this.startAlipaySign(signUrl);
                                AliPayQuick.this.callback.onSignStarted(AliPayQuick.this.orderId, true, "");
                            }

                            // The success event is sent for both the signing and the no-signing
                            // case.
                            EventReporter.report(AliPayQuick.this.activity, true, "order_daikou_succ", true, true, null);
                        }

                        // Returning here means the error-code checks below only ever see non-zero
                        // codes.
                        return;
                    }

                    PayLog.debug("ALiPayQuick", "下单失败");
                    if(signedDaikou) {
                        ErrorReporter.reportWithParams(AliPayQuick.this.activity, "360sdk_pay_alipay_daikou_sign_failed", ErrorReporter.buildParams("PayFailedReason", errorCode + "：" + errorMessage));
                    }

                    // These codes report the server's own error text. result is non-null here
                    // because such codes can only come from a parsed reply.
                    if((errorCode == 400) || (errorCode == 4009909)) {
                        AliPayQuick.this.callback.onPayResult(PayApi.PayStatus.ORDER_FAILURE, "", result.optString("error"));
                        EventReporter.report(AliPayQuick.this.activity, true, "order_daikou_fail", true, false, "登录失效");
                        return;
                    }

                    // These two codes map to TOKEN_INVALID and the next four to QT_INVALID. Both
                    // use a fixed message in place of the server's text.
                    if((errorCode == 4010201) || (errorCode == 4010202)) {
                        AliPayQuick.this.callback.onPayResult(PayApi.PayStatus.TOKEN_INVALID, "", "登录已失效,请重新登录");
                        EventReporter.report(AliPayQuick.this.activity, true, "order_daikou_fail", true, false, "登录失效");
                        return;
                    }

                    if((errorCode == 4009911) || (errorCode == 4009912) || (errorCode == 4009914) || (errorCode == 4009913)) {
                        AliPayQuick.this.callback.onPayResult(PayApi.PayStatus.QT_INVALID, "", "登录已失效,请重新登录");
                        EventReporter.report(AliPayQuick.this.activity, true, "order_daikou_fail", true, false, "登录失效");
                        return;
                    }

                    // If an order id was already assigned, the failure is FAILURE, otherwise
                    // ORDER_FAILURE; in both cases the id itself is not passed on.
                    if(!TextUtils.isEmpty(AliPayQuick.this.orderId)) {
                        AliPayQuick.this.callback.onPayResult(PayApi.PayStatus.FAILURE, "", errorMessage);
                    }
                    else {
                        AliPayQuick.this.callback.onPayResult(PayApi.PayStatus.ORDER_FAILURE, "", errorMessage);
                    }

                    EventReporter.report(AliPayQuick.this.activity, true, "order_daikou_fail", true, false, "未知错误");
                }
            }
        }, this.extraParam);
    }

    private void startAlipaySign(String signUrl) {
        EventReporter.report(this.activity, true, "pay_daikou_start", false, false, null);
        // The container is marked as signing before the activity and install checks, so it stays
        // marked even when no app is opened.
        if(this.payContainer != null) {
            this.payContainer.setSigning(true);
        }

        if(this.activity == null) {
            return;
        }

        if(!AppInstallChecker.isAppInstalled(this.activity, "com.eg.android.AlipayGphone")) {
            ToastUtil.showToastAtGravity(this.activity, "您需要先安装支付宝钱包才能授权", 80);
            return;
        }

        // The shared dialog is shown here and is not dismissed anywhere in this class, including
        // on the encoding failure below.
        LoadingDialog.INSTANCE.show(this.activity, "正在跳转去支付宝签约...");

        try {
            // signUrl is URL-encoded in GBK and appended as the url parameter. For example, a
            // sign_url of a?b=1 becomes &url=a%3Fb%3D1.
            StringBuilder builder = new StringBuilder().append("alipays://platformapi/startapp?appId=20000067");
            builder.append("&url=" + URLEncoder.encode(signUrl, "GBK"));
            signUrl = builder.toString();
            Intent signIntent = new Intent();
            Uri uri = Uri.parse(signUrl);
            signIntent.setData(uri);
            // The intent has no class set, so the system resolves it by the alipays scheme. If
            // nothing handles it, startActivity throws, and this method does not catch that
            // exception.
            this.activity.startActivity(signIntent);
        }
        catch(UnsupportedEncodingException e) {
            // Only the stack trace is printed; no activity starts and the listener is not told.
            e.printStackTrace();
        }
    }
}
