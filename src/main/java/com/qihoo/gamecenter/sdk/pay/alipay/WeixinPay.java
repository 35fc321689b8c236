/*
 * Requests a WeChat payment order from a server and then hands the returned pay data to one of
 * several payment plugins or to a web page, reporting outcomes through a PayListener.
 * requestOrderAndPay must be called first: it stores the activity and listener, runs OrderTask on
 * the order URL, and calls invokeWeixinPay when an order succeeds with non-empty paydata.
 * invokeWeixinPay parses that data and chooses a route by its channel_type field: FenteNix,
 * HPlugin through payWithPribetra, a WAP page in ContainerActivity, or WechatPayPlugin. The
 * activity, listener and orderId fields are shared by the order callback, the routing code and the
 * asynchronous result callbacks, so a newer request changes what older callbacks read.
 */
package com.qihoo.gamecenter.sdk.pay.alipay;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.text.TextUtils;

import com.pribetra.plugin.api.HPlugin;
import com.fentenix.alpha.interfaces.callback.IPayResultCallback;
import com.fentenix.alpha.sdk.main.FenteNix;
import com.ipaynow.wechatpay.plugin.api.WechatPayPlugin;
import com.ipaynow.wechatpay.plugin.manager.route.dto.ResponseParams;
import com.ipaynow.wechatpay.plugin.manager.route.impl.ReceivePayResult;
import com.qihoo.gamecenter.sdk.common.strings.ErrorMessages;
import com.qihoo.gamecenter.sdk.common.stats.ErrorReporter;
import com.qihoo.gamecenter.sdk.common.task.CancelableCallback;
import com.qihoo.gamecenter.sdk.common.util.PrefUtils;
import com.qihoo.gamecenter.sdk.common.util.ToastUtil;
import com.qihoo.gamecenter.sdk.common.EventReporter;
import com.qihoo.gamecenter.sdk.common.ModuleLauncher;
import com.qihoo.gamecenter.sdk.hook.DebugLog;
import com.qihoo.gamecenter.sdk.login.plugin.ErrorStrings;
import com.qihoo.gamecenter.sdk.login.plugin.helper.CryptoUtils;
import com.qihoo.gamecenter.sdk.login.plugin.helper.LoginLog;
import com.qihoo.gamecenter.sdk.pay.PayApi.PayListener;
import com.qihoo.gamecenter.sdk.pay.PayApi.PayStatus;
import com.qihoo.gamecenter.sdk.pay.component.LoadingDialog;
import com.qihoo.gamecenter.sdk.pay.log.PayLog;
import com.qihoo.gamecenter.sdk.pay.view.APayContainer;

import org.json.JSONException;
import org.json.JSONObject;

public class WeixinPay {

    /**
     * Raw paydata from the last order response whose code was "S"; it is kept after being passed
     * to invokeWeixinPay.
     */
    String payData;
    private Activity activity;
    private PayListener payListener;

    boolean payStarted = false;
    /**
     * Order id from the latest order response. The payment callbacks read it later to report
     * SUCCESS, so it stays null until a response carrying paydata and code, or error_code 0, has
     * arrived.
     */
    String orderId = null;

    /**
     * Sets the activity and listener that invokeWeixinPay and every result callback depend on, so
     * it must run before them. If com.tencent.mm is not installed it reports FAILURE at once
     * without contacting the server; otherwise it shows the loading dialog and starts OrderTask
     * with orderUrlInfo.
     */
    public void requestOrderAndPay(Activity mActivity, String orderUrlInfo, PayListener mPayListener) {
        this.activity = mActivity;
        this.payListener = mPayListener;
        if (!isPackageInstalled(activity, "com.tencent.mm")) {
            payListener.onPayStatus(PayStatus.FAILURE, "", "未安装微信客户端");
            return;
        }

        DebugLog.log("jw", "orderurl:" + orderUrlInfo);
        // The order_weixin_start event is later paired with an order_weixin_end_succ or
        // order_weixin_end_fail event on every path except the unrecognised-JSON branch.
        EventReporter.report(activity, true, "order_weixin_start", false, false, null);
        LoadingDialog.INSTANCE.show(activity, ErrorMessages.getMessage(ErrorMessages.StringId.pay_on_going));

        new OrderTask(activity, new CancelableCallback() {
            @Override
            public void onJsonResult(int errno, String errmsg, JSONObject json) {
                // The dialog is dismissed first so it closes on every outcome, including errno
                // failures.
                LoadingDialog.INSTANCE.dismiss();
                DebugLog.log("jw", "json:" + json);
                // A nonzero errno is reported as LOCERROR with the task's own message, before the
                // JSON is examined at all.
                if(errno != 0) {
                    payListener.onPayStatus(PayStatus.LOCERROR, "", errmsg);
                    ErrorReporter.report(activity, "360sdk_pay_wxpay_fail", ErrorReporter.toErrorDetail(errmsg));
                    EventReporter.report(activity, true, "order_weixin_end_fail", true, false, errmsg);
                    return;
                }
                if (json != null) {
                    PayLog.log("GamePayWeixin", "下单请求结果：" + json.toString());
                    String result0 = json.toString();
                    // The response is classified by substring search on its JSON text, not by key
                    // lookup: any text that contains both "paydata" and "code", even inside a
                    // value, takes this branch, and it is tested before error_code.
                    if (result0.indexOf("paydata") >= 0 && result0.indexOf("code") >= 0) {
                        String code = json.optString("code");
                        String paydata = json.optString("paydata");
                        orderId = json.optString("order_id");

                        // Only code "S" with non-empty paydata goes on to payment. Otherwise the
                        // status depends on orderId: {"code":"F","paydata":"x"} with no order_id
                        // gives ORDER_FAILURE and the generic order-number message, while the same
                        // with an order_id gives FAILURE with "x" as the message.
                        if ("S".equals(code) && !TextUtils.isEmpty(paydata)) {
                            PayLog.log("GamePayWeixin", "下单成功：准备调用微信支付");
                            // 下单成功，等待支付
                            payData = paydata;
                            // The payment route is started before the success event is sent, so
                            // order_weixin_end_succ marks a placed order, not a completed payment.
                            invokeWeixinPay(payData);
                            EventReporter.report(activity, true, "order_weixin_end_succ", true, true, null);
                        } else {
                            PayLog.log("GamePayWeixin", "下单失败：orderId=" + orderId + "，paydata=" + paydata);
                            ErrorReporter.report(activity, "360sdk_pay_wxpay_fail",	ErrorReporter.toErrorDetail(paydata));
                            payListener.onPayStatus(TextUtils.isEmpty(orderId)? PayStatus.ORDER_FAILURE: PayStatus.FAILURE, "",
                                    TextUtils.isEmpty(orderId)? ErrorMessages.getMessage(ErrorMessages.StringId.order_num_achieve_fail): paydata);
                            EventReporter.report(activity, true, "order_weixin_end_fail", true, false, "订单格式有错");
                        }
                    } else if (result0.indexOf("error_code") >= 0) {
                        // A missing or non-numeric error_code becomes Integer.MAX_VALUE, so it
                        // cannot be mistaken for 0 and ends in the generic ORDER_FAILURE branch.
                        int errCode = json.optInt("error_code", Integer.MAX_VALUE);
                        String errMsg = json.optString("error");

                        // Success here requires a non-empty order_id. In the else of that check
                        // orderId is always empty, so both ternaries there select ORDER_FAILURE
                        // and the generic order-number message.
                        if (errCode == 0) {
                            // 下单成功，不需要通过微信支付
                            orderId = json.optString("order_id");

                            if (!TextUtils.isEmpty(orderId)) {
                                // 下单成功
                                PayLog.log("GamePayWeixin", "下单成功：不必调用");
                                payListener.onPayStatus(PayStatus.SUCCESS, orderId, "");
                                EventReporter.report(activity, true, "order_weixin_end_succ", true, true, "登录失效");
                            } else {
                                PayLog.log("GamePayWeixin", "下单失败：errCode=" + errCode + "，orderId=" + orderId + "errMsg：" + errMsg);
                                ErrorReporter.report(activity, "360sdk_pay_wxpay_fail", ErrorReporter.toErrorDetail(errCode + ":" + errMsg));
                                payListener.onPayStatus(TextUtils.isEmpty(orderId)? PayStatus.ORDER_FAILURE: PayStatus.FAILURE, "",
                                        TextUtils.isEmpty(orderId)? ErrorMessages.getMessage(ErrorMessages.StringId.order_num_achieve_fail): errMsg);
                                EventReporter.report(activity, true, "order_weixin_end_fail", true, false, errMsg);
                            }
                        } else {
                            // Codes 400 and 4009909 map to ORDER_FAILURE with the server's error
                            // text; 4010201 and 4010202 to TOKEN_INVALID; 4009911 to 4009914 to
                            // QT_INVALID, both with a fixed re-login message; any other code,
                            // including the MAX_VALUE default, to ORDER_FAILURE with errMsg.
                            PayLog.log("GamePayWeixin", "下单失败");
                            ErrorReporter.report(activity, "360sdk_pay_wxpay_fail", ErrorReporter.toErrorDetail(errCode + ":" + errMsg));

                            // 错误码
                            if (errCode == 400 || errCode == 4009909) {
                                payListener.onPayStatus(PayStatus.ORDER_FAILURE, "", json.optString("error"));
                                EventReporter.report(activity, true, "order_weixin_end_fail", true, false, json.optString("error"));
                            } else if (errCode == 4010201 || errCode == 4010202) {
                                //Token已失效
                                payListener.onPayStatus(PayStatus.TOKEN_INVALID, "", "登录已失效,请重新登录");
                                EventReporter.report(activity, true, "order_weixin_end_fail", true, false, "登录失效");
                            } else if (errCode == 4009911 || errCode == 4009912 || errCode == 4009914 || errCode == 4009913) {
                                // QT已失效
                                payListener.onPayStatus(PayStatus.QT_INVALID, "", "登录已失效,请重新登录");
                                EventReporter.report(activity, true, "order_weixin_end_fail", true, false, "登录失效");
                            } else {
                                payListener.onPayStatus(PayStatus.ORDER_FAILURE, "", errMsg);
                                EventReporter.report(activity, true, "order_weixin_end_fail", true, false, errMsg);
                            }
                        }
                    } else {
                        // JSON matching neither pattern gives ORDER_FAILURE with an empty message,
                        // and this branch sends no error or event report.
                        payListener.onPayStatus(PayStatus.ORDER_FAILURE, "", "");
                    }
                } else {
                    // A null JSON with errno 0 is treated as an order failure.
                    PayLog.log("GamePayWeixin", "下单失败");
                    ErrorReporter.report(activity, "360sdk_pay_wxpay_fail", ErrorReporter.toErrorDetail(""));
                    payListener.onPayStatus(PayStatus.ORDER_FAILURE, "", "");
                    EventReporter.report(activity, true, "order_weixin_end_fail", true, false, "未知错误");
                }
            }
        }).execute(orderUrlInfo);
    }

    /**
     * 检查指定的包是否被安装过
     * @param context 上下文环境
     * @param packageName 要检查的包名
     * @return 存在安装包：true，不存在安装包： false
     */
    private boolean isPackageInstalled(Context context, String packageName) {
        PackageManager pm = context.getPackageManager();
        try {
            // getPackageInfo throws NameNotFoundException for an unknown package, so reaching the
            // final return means the package is installed.
            pm.getPackageInfo(packageName, 0);
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
        return true;
    }

    /**
     * Parses result as JSON; if parsing fails every field stays empty, so the empty-channel branch
     * at the end runs. The agent id is read from the key "angent_id". Known channel types are
     * IPAY_WEIXIN, PRIBETRA_WEIXIN, four WAP types and NOW_WEIXIN_SDK; any other non-empty type
     * reports FAILURE without starting a payment.
     */
    public void invokeWeixinPay(String result) {
        PayLog.log("GamePayWeixin", "调用微信支付接口+orderInfo:" + result);
        String result0 = result;
        EventReporter.report(activity, true, "pay_weixin_start", false, false, null);

        String bank_trade_code = "";
        String channel_type = "";
        String inner_trade_code = "";
        String pribetra_agent_id = "";
        String alipay_url = "";
        String now_params = "";
        try {
            JSONObject jsonobj = new JSONObject(result0);
            bank_trade_code = jsonobj.optString("bank_trade_code");
            channel_type = jsonobj.optString("channel_type");
            inner_trade_code = jsonobj.optString("inner_trade_code");
            pribetra_agent_id = jsonobj.optString("angent_id");
            alipay_url = jsonobj.optString("url");
            now_params = jsonobj.optString("now_params");
        } catch (JSONException e) {
            PayLog.error("GamePayWeixin", e.toString());
        }

        if(!TextUtils.isEmpty(channel_type)){
            if (channel_type.equals("IPAY_WEIXIN")) {
                //fentenix
                if (TextUtils.isEmpty(pribetra_agent_id)){
                    pribetra_agent_id = "YOUR_FENTENIX_APP_ID";
                }
                // Example: bank_trade_code "T1" with agent id "A9" gives "transid=T1&appid=A9"; an
                // empty agent id is replaced by the fixed literal above.
                String paramsStr = "transid=" + bank_trade_code + "&appid=" + pribetra_agent_id;
                LoadingDialog.INSTANCE.dismiss();
                // This branch calls init before every startPay, whereas the empty-channel branch
                // calls startPay alone.
                FenteNix.init(activity, pribetra_agent_id, "");
                FenteNix.startPay(activity, paramsStr, 403, fenteNixCallback);
            } else if(channel_type.equals("PRIBETRA_WEIXIN")) {
                if (TextUtils.isEmpty(pribetra_agent_id)){
                    pribetra_agent_id = "YOUR_PRIBETRA_AGENT_ID";
                }
                // bank_trade_code is passed as the deal code; the order id is written to
                // APayContainer.C only after the plugin call has been made.
                payWithPribetra(bank_trade_code, inner_trade_code, pribetra_agent_id);
                APayContainer.C = orderId;
            } else if(channel_type.equals("PRIBETRA_WEIXIN_WAP") || channel_type.equals("IPAY_WEIXIN_WAP") || channel_type.equals("CIB_WEIXIN_WAP") || channel_type.equals("FAC_WEIXIN_WAP")) {
                // 微信网页支付
                PrefUtils.setBoolean(activity, "weixin_wap_pay", true);
                // The weixin_wap_pay preference is set and the order id stored in APayContainer.B
                // before the page opens; with an empty url, B is cleared again and FAILURE
                // reported instead.
                APayContainer.B = orderId;
                // The current orientation is forwarded to the page as the screen_orientation
                // extra.
                boolean landscape = activity.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
                if(!TextUtils.isEmpty(alipay_url)){
                    openWechatWapPage(activity, landscape, alipay_url);
                } else {
                    APayContainer.B = null;
                    if (payListener != null) {
                        payListener.onPayStatus(PayStatus.FAILURE, "", "支付失败");
                    }
                }
            } else if(channel_type.equals("NOW_WEIXIN_SDK")) {
                DebugLog.log("jw", "new params:" + now_params);
                // The receiver is registered before pay(now_params) is called. respCode "00"
                // reports SUCCESS with orderId, "02" reports FAILURE with a cancelled message, and
                // a null response or any other code reports FAILURE with the generic
                // payment-failed message.
                WechatPayPlugin.getInstance().init(activity).setCallResultReceiver(new ReceivePayResult() {
                    @Override
                    public void onIpaynowTransResult(ResponseParams responseParams) {
                        if (responseParams == null){
                            if (payListener != null){
                                payListener.onPayStatus(PayStatus.FAILURE, "", "支付失败");
                            }
                            return;
                        }
                        String respCode = responseParams.respCode;//00代表成功
                        DebugLog.log("jw", "now pay result:" + respCode + "," + responseParams.errorCode + "," + responseParams.respMsg);
                        if (respCode.equals("00")){
                            if (payListener != null){
                                payListener.onPayStatus(PayStatus.SUCCESS, orderId, "");
                            }
                        } else if(respCode.equals("02")){
                            //取消支付
                            if (payListener != null){
                                payListener.onPayStatus(PayStatus.FAILURE, "", "支付取消");
                            }
                        } else if(respCode.equals("01")){
                            //支付失败
                            if (payListener != null){
                                payListener.onPayStatus(PayStatus.FAILURE, "", "支付失败");
                            }
                        } else if(respCode.equals("03")){
                            if (payListener != null){
                                payListener.onPayStatus(PayStatus.FAILURE, "", "支付失败");
                            }
                        } else {
                            if (payListener != null){
                                payListener.onPayStatus(PayStatus.FAILURE, "", "支付失败");
                            }
                        }
                    }
                }).pay(now_params);
            } else if (payListener != null) {
                // A non-empty channel_type not matched above ends here as FAILURE, if a listener
                // is set.
                payListener.onPayStatus(PayStatus.FAILURE, "", "支付失败");
            }
        } else {
            // channel_type为空时走爱贝支付
            String paramsStr = "transid=" + bank_trade_code + "&appid=" + (TextUtils.isEmpty(pribetra_agent_id) ? "YOUR_FENTENIX_APP_ID"
                    : pribetra_agent_id);
            // An empty channel_type uses the same transid/appid format and fallback app id as
            // IPAY_WEIXIN, but calls neither init nor dismiss here.
            FenteNix.startPay(activity, paramsStr, 403, fenteNixCallback);
        }
    }

    /**
     * Static, so it needs no WeixinPay instance and reads none of its fields. Without a network
     * connection it only shows a toast and returns, telling no listener. The container activity is
     * looked up by name through reflection, and any exception on the way, such as that class being
     * absent, is logged and swallowed.
     */
    public static void openWechatWapPage(Activity activity, boolean landscape, String alipay_url) {
        ModuleLauncher.init(activity);
        if (!CryptoUtils.isNetworkAvailable((Context) activity)) {
            ToastUtil.showToast(activity, ErrorStrings.getString(
                    ErrorStrings.ErrorKey.network_not_connected));
            return;
        }

        try {
            Class cls = Class.forName("com.qihoo.gamecenter.sdk.activity.ContainerActivity");
            if (cls != null) {
                Intent intent0 = new Intent();
                intent0.putExtra("function_code", 263);
                intent0.putExtra("WEBVIEW_LAYER_EXTRA_TITLE", "微信支付");
                intent0.putExtra("WEBVIEW_LAYER_EXTRA_URL", alipay_url);
                intent0.putExtra("WEBVIEW_LAYER_EXTRA_LOAD_URLDATA", false);
                intent0.putExtra("screen_orientation", landscape);
                intent0.putExtra("is_in_sdk_call", true);
                // setClassName resolves the activity inside the host app's own package, so it must
                // be declared in that app's manifest for startActivity to succeed.
                intent0.setClassName(activity.getPackageName(), cls.getName());
                activity.startActivity(intent0);
            }
        } catch (Exception localException) {
            LoginLog.logErrorWithThrowable("GamePayWeixin", "", localException);
        }
    }

    //爱贝支付结果
    IPayResultCallback fenteNixCallback = new IPayResultCallback() {
        // Shared by both FenteNix routes; it reads payListener, orderId and activity when the
        // result arrives, so they reflect the latest requestOrderAndPay call. Code 0 reports
        // SUCCESS with orderId; every other code sends a failure event and then calls
        // reportFailure. The raw result is logged last in both cases.
        @Override
        public void onPayResult(int resultCode, String signvalue, String resultInfo) {

            switch (resultCode) {
                case 0:
                    //支付成功 通用
                    if (payListener != null){
                        payListener.onPayStatus(PayStatus.SUCCESS, orderId, "");
                    }
                    EventReporter.report(activity, true, "pay_weixin_end_succ", true, true, null);
                    break;
                default:
                    EventReporter.report(activity, true, "pay_weixin_end_fail", true, false, resultInfo);
                    reportFailure(resultCode, resultInfo);
                    break;
            }
            PayLog.log("GamePayWeixin", "requestCode:" + resultCode + ",signvalue:" + signvalue + ",resultInfo:" + resultInfo);
        }

        // Sends the error detail to ErrorReporter and passes FAILURE with the plugin's resultInfo
        // text to the listener, if one is set.
        private void reportFailure(int errCode, String errorInfo) {
            PayLog.log("GamePayWeixin", "failure pay, callback cp errorinfo : " + errCode + "," + errorInfo);
            ErrorReporter.report(activity, "360sdk_pay_wxpay_fail", ErrorReporter.toErrorDetail(errorInfo));
            if (payListener != null){
                payListener.onPayStatus(PayStatus.FAILURE, "", errorInfo);
            }
        }
    };

    //pribetra wzf
    private void payWithPribetra(String pribetra_deal_code, String inner_trade_code, String pribetra_agent_id) {
        // Joins the values with commas in the order deal code, agent id, inner trade code, then
        // the fixed value 30; for example ("D1","A2","I3") gives "D1,A2,I3,30". HPlugin.pay
        // receives the activity stored by requestOrderAndPay.
        String payParams = pribetra_deal_code + "," + pribetra_agent_id + "," + inner_trade_code + ",30";
        HPlugin.pay(activity, payParams);
    }
}
