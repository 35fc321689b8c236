/*
 * Runs a two-stage Alipay purchase. First, pay2 fetches an order over HTTP through OrderTask, and
 * its callback reads the JSON reply. The callback then either reports a result at once or passes
 * the returned pay data to runAliPayTask. runAliPayTask calls the Alipay PayTask on a worker
 * thread and posts the raw result string back to the handler, which finds the resultStatus,
 * out_trade_no, success and memo fields by substring search and maps them to a PayStatus for the
 * listener. The activity, listener and orderId fields are shared across these steps, so pay2 must
 * run first to set them, and the paying flag lets only one Alipay call be open at a time.
 */
package com.qihoo.gamecenter.sdk.pay.alipay;

import android.app.Activity;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.alipay.sdk.app.PayTask;
import com.qihoo.gamecenter.sdk.common.EventReporter;
import com.qihoo.gamecenter.sdk.common.resource.ErrorMessages;
import com.qihoo.gamecenter.sdk.common.stats.ErrorReporter;
import com.qihoo.gamecenter.sdk.common.task.CancelableCallback;
import com.qihoo.gamecenter.sdk.hook.DebugLog;
import com.qihoo.gamecenter.sdk.pay.PayApi;
import com.qihoo.gamecenter.sdk.pay.PayApi.PayListener;
import com.qihoo.gamecenter.sdk.pay.util.PayLog;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class AlipayPayment {
    /**
     * Keyed by Alipay resultStatus code; only the 9000 and 8000 entries are read, as the messages
     * sent with SUCCESS and ONGOING results.
     */
    private static final Map<String, String> statusMessages = new HashMap<String,String>();

    private Activity activity;
    /**
     * Set by runAliPayTask before it starts the worker thread and cleared when the handler gets
     * the result message, so a second call made while a payment is open is ignored.
     */
    boolean paying = false;
    /**
     * Set from order_id in the order reply and passed to the listener with SUCCESS and ONGOING
     * results; failure results pass an empty string instead.
     */
    String orderId = null;
    /**
     * Pay data from the last order reply that passed the success check, the same value handed to
     * runAliPayTask.
     */
    String payData;

    private PayListener callback;

    static {
        statusMessages.put("9000", "\u652f\u4ed8\u6210\u529f");
        statusMessages.put("8000", "\u652f\u4ed8\u7ed3\u679c\u786e\u8ba4\u4e2d");
        statusMessages.put("4000", "\u7cfb\u7edf\u5f02\u5e38");
        statusMessages.put("4001", "\u6570\u636e\u683c\u5f0f\u4e0d\u6b63\u786e");
        statusMessages.put("6001", "\u7528\u6237\u4e2d\u9014\u53d6\u6d88\u652f\u4ed8\u64cd\u4f5c");
    }

    /**
     * Created without an explicit Looper, so it binds to the thread that constructs AlipayPayment,
     * which must have one; the worker thread posts here so listener calls run on that thread.
     * Message 1 is a progress signal and message 2 carries the Alipay result string; any other
     * what value is ignored.
     */
    private Handler handler = new Handler(){
        @Override
        public void handleMessage(Message message) {
            switch (message.what) {
                default:
                    return;
                case 1:
                    // Only reports progress; paying stays set until message 2 arrives.
                    AlipayPayment.this.callback.onProgress(true, "");
                    return;
                case 2:
                    break;
            }

            // Cleared before any parsing so every result path, including the empty-result one,
            // allows a new payment.
            paying = false;
            String strRet = (String) message.obj;
            // An empty or null result from PayTask counts as a failure, reported with the orderId
            // so the order can be traced.
            if (TextUtils.isEmpty(strRet)) {
                PayLog.d("QiHooPayAlipay", "\u652f\u4ed8\u5b9d\u652f\u4ed8\u63a5\u53e3\u901a\u77e5result:TextUtils.isEmpty(strRet)==true");
                ErrorReporter.onEventValue(activity, "360sdk_pay_alipay_fail", ErrorReporter.buildValue("orderId:" + orderId));
                if (callback != null) {
                    callback.onPayResult(PayApi.PayStatus.FAILURE, "", ErrorMessages.getString(ErrorMessages.StringId.retry_for_recharge_order));
                }
                EventReporter.report(activity, true, "pay_ali_end_fail", true, false, "\u652f\u4ed8\u7ed3\u679c\u672a\u8fd4\u56de");
                return;
            }
            PayLog.d("QiHooPayAlipay", "\u652f\u4ed8\u5b9d\u652f\u4ed8\u63a5\u53e3\u901a\u77e5result:" + strRet);
            // Holds the status code if present, otherwise stays the prefix and falls through to the failure branch
            String failReason = "resultStatus={";
            // For a result containing resultStatus={9000}; the start index lands just after the
            // brace and the substring stops at the next `};`, giving 9000; a closing `};` is
            // expected after the prefix.
            int i = strRet.indexOf("resultStatus={");
            if (i > -1) {
                int startIndex = i + failReason.length();
                failReason = strRet.substring(startIndex, strRet.indexOf("};", startIndex));
                PayLog.d("QiHooPayAlipay", "\u652f\u4ed8\u5b9d\u652f\u4ed8\u63a5\u53e3\u901a\u77e5statusCode:" + failReason);
            }
            String outTradeNo = null;
            // out_trade_no is only logged: for out_trade_no="A1" the substring runs from after the
            // opening quote to the next quote, giving A1.
            int outTradeNoIndex = strRet.indexOf("out_trade_no=\"");
            if (outTradeNoIndex > -1) {
                String out_trade_no = "out_trade_no=\"";
                int memoIndex = out_trade_no.length();
                outTradeNo = strRet.substring(outTradeNoIndex + memoIndex,
                        strRet.indexOf("\"", outTradeNoIndex + memoIndex));
            }
            PayLog.d("QiHooPayAlipay", "tradeNo = ",
                    TextUtils.isEmpty(outTradeNo) ? "" : outTradeNo);
            // Status 9000 alone is not enough; the result must also contain success="true". For
            // that text the substring between the quotes is true and SUCCESS is reported. If the
            // field is missing, failReason stays the prefix text, which is not true, so the result
            // is ONGOING with the 8000 message.
            if (failReason.equals("9000")) {
                failReason = "success=\"";
                outTradeNoIndex = strRet.indexOf("success=\"");
                if (outTradeNoIndex > -1) {
                    failReason = "success=\"";
                    outTradeNoIndex += failReason.length();
                    failReason = strRet.substring(outTradeNoIndex, strRet.indexOf("\"", outTradeNoIndex));
                }
                PayLog.d("QiHooPayAlipay", "success = ", failReason);
                if (failReason.equalsIgnoreCase("true")) {
                    ErrorReporter.onEvent(activity, "360sdk_pay_alipay_success");
                    if (callback != null) {
                        callback.onPayResult(PayApi.PayStatus.SUCCESS, orderId, statusMessages.get("9000"));
                    }
                    EventReporter.report(activity, true, "pay_ali_end_succ", true, true, null);
                } else {
                    if (callback != null) {
                        callback.onPayResult(PayApi.PayStatus.ONGOING, orderId, statusMessages.get("8000"));
                    }
                    EventReporter.report(activity, true, "pay_ali_end_fail", true, false, failReason);
                }
            } else if (failReason.equals("8000")) {
                if (callback != null) {
                    callback.onPayResult(PayApi.PayStatus.ONGOING, orderId, statusMessages.get("8000"));
                }
                EventReporter.report(activity, true, "pay_ali_end_fail", true, false, "\u9519\u8bef\u7801:8000");
            } else {
                // Any other status, or a result with no resultStatus at all (failReason then still
                // holds the prefix), is a failure. The memo={...} text, when present, becomes the
                // reason sent to the reports; otherwise the literal memo={ prefix is sent. The
                // listener always gets the generic retry message.
                failReason = "memo={";
                int startIndex = strRet.indexOf("memo={");
                if (startIndex > -1) {
                    failReason = "memo={";
                    int memoIndex = startIndex + failReason.length();
                    failReason = strRet.substring(memoIndex, strRet.indexOf("};", memoIndex));
                    PayLog.d("QiHooPayAlipay", "\u652f\u4ed8\u5b9d\u652f\u4ed8\u63a5\u53e3\u901a\u77e5failReason:" + failReason);
                }
                ErrorReporter.onEventValue(activity, "360sdk_pay_alipay_fail", ErrorReporter.buildValue(failReason));
                if (callback != null) {
                    callback.onPayResult(PayApi.PayStatus.FAILURE, "", ErrorMessages.getString(ErrorMessages.StringId.retry_for_recharge_order));
                }
                EventReporter.report(activity, true, "pay_ali_end_fail", true, false, failReason);
            }
        }
    };

    /**
     * Stores the activity and listener for the handler and the order callback, reports the order
     * start, then fetches the order URL on an OrderTask; every outcome arrives asynchronously
     * through the callback below.
     */
    public void pay2(Activity activity, String url, PayListener callback)
    {
            this.activity = activity;
            this.callback = callback;
            DebugLog.d("jw", "orderurl:" + url);
            EventReporter.report(this.activity, true, "order_ali_start", false, false, null);
            OrderTask orderTask = new OrderTask(this.activity, new CancelableCallback(){
                @Override
                public void onJsonResult(int errCode, String localErrMsg, JSONObject json) {
                    DebugLog.d("jw", "errcode:" + errCode + ",localErrMsg:" + localErrMsg + ",json:" + json);
                    // A non-zero errCode means the order request failed before a reply could be
                    // used; localErrMsg goes to the listener as LOCERROR.
                    if (errCode != 0) {
                        AlipayPayment.this.callback.onPayResult(PayApi.PayStatus.LOCERROR, "", localErrMsg);
                        ErrorReporter.onEventValue(AlipayPayment.this.activity, "360sdk_pay_alipay_fail", ErrorReporter.buildValue(localErrMsg));
                        EventReporter.report(AlipayPayment.this.activity, true, "order_ali_end_fail", true, false, localErrMsg);
                    }
                    else {
                        if (json != null) {
                            PayLog.d("QiHooPayAlipay", "json:" + json.toString());
                            String orderResultString = json.toString();
                            DebugLog.d("jw", "get order json:" + orderResultString);
                            String errMsg;
                            // The test runs on the serialized JSON text, so it matches these words
                            // anywhere in it, not only as keys; optString then returns an empty
                            // string for an absent key.
                            if ((orderResultString.indexOf("paydata")>= 0) && (orderResultString.indexOf("code") >= 0)) {
                                errMsg = json.optString("code");
                                String payData = json.optString("paydata");
                                // Assigned before the success check, so a failed reply still
                                // replaces the previous order id.
                                orderId = json.optString("order_id");
                                if (("success".equals(errMsg)) && (!TextUtils.isEmpty(payData))) {
                                    PayLog.d("QiHooPayAlipay", "\u4e0b\u5355\u6210\u529f\uff1a\u51c6\u5907\u8c03\u7528\u652f\u4ed8\u5b9d");
                                    AlipayPayment.this.payData = payData;
                                    runAliPayTask(payData);
                                    EventReporter.report(AlipayPayment.this.activity, true, "order_ali_end_succ", true, true, null);
                                } else {
                                    PayLog.d("QiHooPayAlipay", "\u4e0b\u5355\u5931\u8d25\uff1aorderId=" + orderId + "\uff0cpaydata=" + payData);
                                    ErrorReporter.onEventValue(AlipayPayment.this.activity, "360sdk_pay_alipay_fail", ErrorReporter.buildValue(payData));
                                    // An empty order_id gives ORDER_FAILURE with the standard
                                    // order-number message; otherwise the result is FAILURE with
                                    // payData itself as the message.
                                    AlipayPayment.this.callback.onPayResult(TextUtils.isEmpty(orderId) ? PayApi.PayStatus.ORDER_FAILURE : PayApi.PayStatus.FAILURE, "", TextUtils.isEmpty(orderId) ? ErrorMessages.getString(ErrorMessages.StringId.order_num_achieve_fail) : payData);
                                    EventReporter.report(AlipayPayment.this.activity, true, "order_ali_end_fail", true, false, "\u8ba2\u5355\u4fe1\u606f\u9519\u8bef");
                                }
                            } else if (orderResultString.indexOf("error_code") >= 0) {
                                // A missing or non-numeric error_code falls back to
                                // Integer.MAX_VALUE, which matches none of the codes below and so
                                // ends in the final ORDER_FAILURE branch.
                                int errorCode = json.optInt("error_code", Integer.MAX_VALUE);
                                errMsg = json.optString("error");
                                // Code 0 with an order_id means the order finished without Alipay:
                                // SUCCESS is reported at once and runAliPayTask is not called.
                                if ((errorCode == 0)) {
                                    orderId = json.optString("order_id");
                                    if (!TextUtils.isEmpty(orderId)) {
                                        PayLog.d("QiHooPayAlipay", "\u4e0b\u5355\u6210\u529f\uff1a\u4e0d\u5fc5\u8c03\u7528\u652f\u4ed8\u5b9d");
                                        AlipayPayment.this.callback.onPayResult(PayApi.PayStatus.SUCCESS, orderId, "");
                                        EventReporter.report(AlipayPayment.this.activity, true, "order_ali_end_succ", true, true, null);
                                    } else {
                                        PayLog.d("QiHooPayAlipay", "\u4e0b\u5355\u5931\u8d25\uff1aerrCode=0\uff0corderId=" + orderId + "errMsg\uff1a" + errMsg);
                                        ErrorReporter.onEventValue(AlipayPayment.this.activity, "360sdk_pay_alipay_fail", ErrorReporter.buildValue("" + errorCode + ":" + errMsg));
                                        // orderId is empty on this path, so both ternaries pick
                                        // ORDER_FAILURE and the order_num_achieve_fail message.
                                        AlipayPayment.this.callback.onPayResult(TextUtils.isEmpty(orderId) ? PayApi.PayStatus.ORDER_FAILURE : PayApi.PayStatus.FAILURE, "", TextUtils.isEmpty(orderId) ? ErrorMessages.getString(ErrorMessages.StringId.order_num_achieve_fail) : errMsg);
                                        EventReporter.report(AlipayPayment.this.activity, true, "order_ali_end_fail", true, false, errMsg);
                                    }
                                } else {
                                    PayLog.d("QiHooPayAlipay", "\u4e0b\u5355\u5931\u8d25");
                                    ErrorReporter.onEventValue(AlipayPayment.this.activity, "360sdk_pay_alipay_fail", ErrorReporter.buildValue("" + errorCode + ":" + errMsg));
                                    // Server codes are grouped. 400 and 4009909 report the server
                                    // error text; 4010201 and 4010202 map to TOKEN_INVALID;
                                    // 4009911 to 4009914 map to QT_INVALID; all others give
                                    // ORDER_FAILURE with errMsg.
                                    if ((errorCode == 400) || (errorCode == 4009909)) {
                                        AlipayPayment.this.callback.onPayResult(PayApi.PayStatus.ORDER_FAILURE, "", json.optString("error"));
                                        EventReporter.report(AlipayPayment.this.activity, true, "order_ali_end_fail", true, false, json.optString("error"));
                                    } else if ((errorCode == 4010201) || (errorCode == 4010202)) {
                                        AlipayPayment.this.callback.onPayResult(PayApi.PayStatus.TOKEN_INVALID, "", "\u767b\u5f55\u5df2\u5931\u6548,\u8bf7\u91cd\u65b0\u767b\u5f55");
                                        EventReporter.report(AlipayPayment.this.activity, true, "order_ali_end_fail", true, false, "\u767b\u5f55\u5931\u6548");
                                    } else if ((errorCode == 4009911) || (errorCode == 4009912) || (errorCode == 4009914) || (errorCode == 4009913)) {
                                        AlipayPayment.this.callback.onPayResult(PayApi.PayStatus.QT_INVALID, "", "\u767b\u5f55\u5df2\u5931\u6548,\u8bf7\u91cd\u65b0\u767b\u5f55");
                                        EventReporter.report(AlipayPayment.this.activity, true, "order_ali_end_fail", true, false, "\u767b\u5f55\u5931\u6548");
                                    } else {
                                        AlipayPayment.this.callback.onPayResult(PayApi.PayStatus.ORDER_FAILURE, "", errMsg);
                                        EventReporter.report(AlipayPayment.this.activity, true, "order_ali_end_fail", true, false, errMsg);
                                    }
                                }
                            } else {
                                // A reply with neither paydata and code nor error_code is treated
                                // as an order failure.
                                AlipayPayment.this.callback.onPayResult(PayApi.PayStatus.ORDER_FAILURE, "", "\u4e0b\u5355\u5931\u8d25");
                                EventReporter.report(AlipayPayment.this.activity, true, "order_ali_end_fail", true, false, "\u672a\u77e5\u9519\u8bef");
                            }
                        }else {
                            // A zero errCode with null JSON is also reported as an order failure.
                            AlipayPayment.this.callback.onPayResult(PayApi.PayStatus.ORDER_FAILURE, "", "\u4e0b\u5355\u5931\u8d25");
                            EventReporter.report(AlipayPayment.this.activity, true, "order_ali_end_fail", true, false, "\u672a\u77e5\u9519\u8bef");
                        }

                    }
                }
            });
            // OrderTask requests only the first element of this array.
            orderTask.execute(new String[] { url });
        }

       /**
        * The start event is reported before the paying check, so it is also recorded for calls
        * that return early because a payment is already open.
        */
       public void runAliPayTask(final String payInfo) {
        EventReporter.report(this.activity, true, "pay_ali_start", false, false, null);
        if (this.paying) {
            return;
        }
        PayLog.d("QiHooPayAlipay", "\u652f\u4ed8\u5b9d\u652f\u4ed8\u63a5\u53e3\u652f\u4ed8\u63a5\u53e3\u8c03\u7528runAliPayTask");
        this.paying = true;
        // PayTask.pay blocks until Alipay returns, so it runs on a new thread; the true argument
        // asks PayTask to show its loading view.
        new Thread(){

            @Override
            public void run() {
                // Queues the progress message to arrive one second after the worker starts, while
                // the blocking pay call is still running.
                handler.sendEmptyMessageDelayed(1, 1000L);
                String strRet = new PayTask(activity).pay(payInfo, true);
                // The raw result string goes back as message 2, so parsing and all listener calls
                // happen on the handler's thread.
                Message message = new Message();
                message.what = 2;
                message.obj = strRet;
                handler.sendMessage(message);
            }
        }.start();
    }
}
