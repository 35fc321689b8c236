/*
 * Builds one bank-card payment request and turns the JSON reply into a CreditCardPayResult. The
 * constructor's createOrder flag and the intent's order_source extra together decide which of two
 * endpoints getUrl returns and whether coupon and platform-coin fields are sent. buildParams
 * merges 17 positional string arguments with purchase details read from the stored Intent into a
 * sorted map. It then signs that map with the app's private key and adds m2 afterwards.
 * parseContent hands the reply to parseResult, which fills the order and SMS-verification fields
 * only when error_code is 0.
 */
package com.qihoo.gamecenter.sdk.pay.task;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.qihoo.gamecenter.sdk.common.ChannelUtil;
import com.qihoo.gamecenter.sdk.common.task.HttpRequestTask;
import com.qihoo.gamecenter.sdk.common.util.AppInfo;
import com.qihoo.gamecenter.sdk.common.util.DebugFlags;
import com.qihoo.gamecenter.sdk.common.validate.CurrentUser;
import com.qihoo.gamecenter.sdk.pay.credit.CreditUtil;
import com.qihoo.gamecenter.sdk.pay.util.AmountUtil;
import com.qihoo.gamecenter.sdk.pay.util.HashUtil;
import com.qihoo.gamecenter.sdk.pay.util.PayLog;

import java.util.Map;
import java.util.TreeMap;

import org.json.JSONObject;

public class CreditCardPayTask extends HttpRequestTask {

    /**
     * Source of the purchase details, such as product, app user, tokens and order source. Every
     * getUrl and buildParams call reads it, so it must be non-null before either runs.
     */
    private Intent intent;
    /**
     * When true, getUrl picks the first endpoint and buildParams skips the coupon and
     * platform-coin fields, whatever the intent's order_source says.
     */
    private boolean createOrder = false;

    public CreditCardPayTask(Context context, boolean createOrder, Callback2 callback, Intent intent) {
        super(context, callback, true);
        this.intent = intent;
        this.createOrder = createOrder;
    }

    @Override
    protected String getUrl() {
        // A createOrder task, or an intent whose order_source is exactly "1", goes to the first
        // endpoint. A missing extra yields null, and "1".equals(null) is false, so the second
        // endpoint is used.
        if (createOrder || "1".equals(intent.getStringExtra("order_source"))) {
            return "https://mgame.example/recharge/create_order.json";
        } else {
            return "https://mgame.example/internal/mobile_pay.json";
        }
    }


    @Override
    protected Map buildParams(Context context, String... args) {
        PayLog.debug("OACreditCardPayTask", "getPostParams");
        // The 17-argument check runs only in debug builds; in other builds a short args array goes
        // straight to getArgAt for each index.
        if (DebugFlags.debug && (args == null || args.length < 17)) {
            throw new IllegalArgumentException("@BankCardPay: Length of params is illegal!");
        }
        // 基础信息
        String cardNo = getArgAt(0, args);
        String realName = getArgAt(1, args);
        String cardId = getArgAt(2, args);
        String cardPhone = getArgAt(3, args);
        String cardValidDate = getArgAt(4, args);
        String price = getArgAt(5, args);
        String cvv = getArgAt(6, args);
        String smsCode = getArgAt(7, args);
        String token_id = getArgAt(8, args);
        String orderId = getArgAt(9, args);
        String cpParam = getArgAt(10, args);
        String st = getArgAt(11, args);
        // 绑卡参数
        String bindId = getArgAt(12, args);
        // 优惠券支付
        String couponcode = getArgAt(13, args);
        String couponamount = getArgAt(14, args);
        // 平台币支付
        String qcoin_amount = getArgAt(15, args);
        String yaphonepwd_token = getArgAt(16, args);

        // TreeMap keeps keys sorted, so the entries reach signParams in a fixed alphabetical
        // order, whatever order they were put in.
        Map<String, String> params = new TreeMap<String, String>();
        params.put("app_key", AppInfo.getAppKey(context));
        params.put("pay_mode", "21");
        params.put("platform_id", "2");
        params.put("notify_uri", intent.getStringExtra("notify_uri"));
        params.put("product_id", intent.getStringExtra("product_id"));
        params.put("product_name", intent.getStringExtra("product_name"));
        params.put("amount", price);
        params.put("app_uname", intent.getStringExtra("app_user_name"));
        params.put("app_uid", intent.getStringExtra("app_user_id"));
        params.put("app_ext1", intent.getStringExtra("app_ext_1"));
        params.put("app_ext2", intent.getStringExtra("app_ext_2"));
        params.put("user_id", intent.getStringExtra("qihoo_user_id"));
        params.put("sign_type", "md5");
        params.put("sign_attr", "1");
        params.put("bank_code", "BANK_QUICKPAY");
        params.put("app_order_id", intent.getStringExtra("app_order_id"));
        // 标记字段的加密方式
        params.put("crypt_type", "rsa");
        params.put("access_token", intent.getStringExtra("access_token"));
        // 游戏Id
        params.put("src", AppInfo.getSrc(context));
        // 表示需要获得平台订单号
        params.put("ret_orderid", "1");
        params.put("is_qiku", CurrentUser.isAuthed() ? "1" : "0");
        // 渠道号
        params.put("channel", ChannelUtil.getChannel(context));
        // 如果有分期订单号和token信息,回传
        String tokenId = intent.getStringExtra("token_id");
        String orderToken = intent.getStringExtra("order_token");
        // TextUtils.isEmpty is true for both null and "", so these keys are left out entirely
        // rather than sent blank.
        if (!TextUtils.isEmpty(tokenId)) {
            params.put("token_id", tokenId);
        }
        if (!TextUtils.isEmpty(orderToken)) {
            params.put("order_token", orderToken);
        }
        // 1 为分期，0 为普通支付
        params.put("order_source", intent.getStringExtra("order_source_real"));
        // Short-circuit order matters: Long.parseLong(price) runs only when neither createOrder
        // nor order_source "1" applies, and then price must be a decimal integer string or a
        // NumberFormatException escapes. Example: createOrder false, order_source null, price
        // "600" not excluded by AmountUtil sends coupon_code and coupon_amount from args 13 and
        // 14.
        if (!createOrder && !"1".equals(intent.getStringExtra("order_source")) && !AmountUtil.isDiscountExcluded(Long.parseLong(price))) {
            // 优惠券支付
            params.put("coupon_code", couponcode);
            params.put("coupon_amount", couponamount);

            // 平台币参数
            if (intent.getBooleanExtra("use_qihoobi", false)) {
                params.put("qcoin_amount", qcoin_amount);
                params.put("yaphonepwd_token", yaphonepwd_token);
            }
        }
        //附加参数
        String val = AppInfo.getDeviceInfo(context);
        if (!TextUtils.isEmpty(val))
            params.put("device_info", val);

        // Card details from args 0 to 6 and the bind id from arg 12 are combined by CreditUtil
        // into one quick_info value, which is sent only when non-empty.
        String quickInfo = CreditUtil.buildCardParams(context, bindId, cardNo, cardValidDate, cvv, cardPhone,
                cardId, realName, null, null, null, null);
        if (!TextUtils.isEmpty(quickInfo)) {
            params.put("quick_info", quickInfo);
        }

        String riskControl = CreditUtil.getDeviceInfo(context);
        if (!TextUtils.isEmpty(riskControl)) {
            params.put("risk_control", riskControl);
        }

        // st, taken from arg 11, is sent as its MD5 digest and only when DebugFlags.stEnabled is
        // set; it is put before signParams runs.
        if (DebugFlags.stEnabled) {
            String md5 = HashUtil.md5(st);
            params.put("st", md5);
        }
        String appKey = AppInfo.getPrivateKey(context);
        AppInfo.signParams(params, appKey);
        // m2 is put after signParams runs, so it is not among the entries present at signing.
        params.put("m2", AppInfo.getM2(context));
        // Repeats getUrl's endpoint choice for the log line; keep it in step with getUrl when the
        // routing rule changes.
        PayLog.debug("OACreditCardPayTask",
                (createOrder || "1".equals(intent.getStringExtra("order_source"))) ? "https://mgame.example/recharge/create_order.json"
                        : "https://mgame.example/internal/mobile_pay.json",
                "?", String.valueOf(params.keySet()));
        PayLog.debug("OACreditCardPayTask", params.keySet() + "");
        return params;
    }

    @Override
    protected String buildUrl(Context context, String... args) {
        // No URL is built here; the endpoint comes from getUrl.
        return null;
    }

    @Override
    protected Object parseContent(JSONObject jsonContent) {
        return parseResult(jsonContent);
    }

    protected CreditCardPayResult parseResult(JSONObject json) {
        // A null reply yields null rather than a failed result, so callers must check for null
        // before calling isSuccess.
        if (json == null) {
            return null;
        }

        // A missing error_code defaults to -1, so a reply without it counts as a failure.
        int errno = json.optInt("error_code", -1);
        String error = json.optString("error");
        String orderId = json.optString("order_id");
        String cpParam = json.optString("cp_param");
        int status = json.optInt("status", -1);
        String payRet = json.optString("pay_ret");

        CreditCardPayResult result = new CreditCardPayResult();
        result.setErrorCode(errno);
        result.setErrorMsg(error);
        // Order and verification fields are copied only when error_code is 0; on failure they keep
        // their defaults of null strings and zero ints.
        if (result.isSuccess()) {
            result.setOrderId(orderId);
            result.setCpParam(cpParam);
            result.setStatus(status);
            result.setPayRet(payRet);
            result.needConfirmPay = json.optInt("need_confirm_pay");
            result.needSendSms = json.optInt("need_send_sms");
            result.hasSentSms = json.optInt("has_send_sms");
            result.channelType = json.optString("channel_type");
            result.smsCodeLen = json.optInt("smscodelen");
            result.needCardPwd = json.optInt("need_card_pwd");
            // 已经发送验证码时读取倒计时间隔
            if (result.isHasSentSms()) {
                // interval is read only when has_send_sms is nonzero; otherwise it stays 0.
                result.interval = json.optInt("interval", 0);
            }
        }
        return result;
    }

    /**
     * Holds a parsed payment reply. The int flags keep the server's numbers, and any nonzero value
     * counts as true, so a need_send_sms of 2 still makes isNeedSendSms return true.
     */
    public static class CreditCardPayResult {
        // 错误码和错误信息
        private int errorCode;
        private String errorMsg;
        // 订单信息
        private String orderId;
        private String cpParam;
        private int status;
        private String payRet;
        // 是否额外需要验证
        private int needConfirmPay;
        // 是否需要发送短信
        private int needSendSms;
        private int hasSentSms;
        private int needCardPwd;
        // 验证信息
        private String channelType;
        private int smsCodeLen;
        // 短信倒计时时间
        private int interval = 0;

        public int getInterval() {
            return interval;
        }

        public boolean isSuccess() {
            return errorCode == 0;
        }

        public boolean isNeedCardPwd() {
            return needCardPwd != 0;
        }

        public void setErrorCode(int errorCode) {
            this.errorCode = errorCode;
        }

        public String getErrorMsg() {
            return errorMsg;
        }

        public void setErrorMsg(String errorMsg) {
            this.errorMsg = errorMsg;
        }

        public String getOrderId() {
            return orderId;
        }

        public void setOrderId(String orderId) {
            this.orderId = orderId;
        }

        public void setCpParam(String cpParam) {
            this.cpParam = cpParam;
        }

        public void setStatus(int status) {
            this.status = status;
        }

        public void setPayRet(String payRet) {
            this.payRet = payRet;
        }

        public boolean isNeedConfirmPay() {
            return needConfirmPay != 0;
        }

        public boolean isNeedSendSms() {
            return needSendSms != 0;
        }

        public boolean isHasSentSms() {
            return hasSentSms != 0;
        }

        public String getChannelType() {
            return channelType;
        }

        public int getSmsCodeLen() {
            return smsCodeLen;
        }
    }
}
