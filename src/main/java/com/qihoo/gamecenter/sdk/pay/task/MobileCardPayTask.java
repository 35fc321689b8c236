/*
 * Submits a payment made with a prepaid mobile card. buildParams takes the card number, password
 * and face value as arguments and encrypts the number and password through KeyProvider. It merges
 * them into one sorted map with order, product and user details from the constructor's Intent, app
 * and device data, and fixed mode fields, then returns that map as the request parameters for
 * getUrl's endpoint. parseResponse copies the reply into a MobileCardPayResult, whose getMessage
 * builds a result's text from a table of known error codes and the card details.
 */
package com.qihoo.gamecenter.sdk.pay.task;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.util.SparseArray;

import com.qihoo.gamecenter.sdk.common.ChannelUtil;
import com.qihoo.gamecenter.sdk.common.res.ErrorMessages;
import com.qihoo.gamecenter.sdk.common.crypto.KeyProvider;
import com.qihoo.gamecenter.sdk.common.task.HttpRequestTask;
import com.qihoo.gamecenter.sdk.common.util.AppInfo;
import com.qihoo.gamecenter.sdk.common.util.DebugFlags;
import com.qihoo.gamecenter.sdk.common.validate.CurrentUser;
import com.qihoo.gamecenter.sdk.pay.credit.CreditUtil;
import com.qihoo.gamecenter.sdk.pay.util.PayLog;
import com.qihoo.gamecenter.sdk.pay.util.TokenCipher;

import java.util.Map;
import java.util.TreeMap;

import org.json.JSONObject;

public class MobileCardPayTask extends HttpRequestTask {

    /**
     * Supplies most request fields; it must be non-null when buildParams runs.
     */
    private Intent intent;

    public MobileCardPayTask(Context context, Callback2 callback2, Intent intent) {
        super(context, callback2, true);
        this.intent = intent;
    }

    @Override
    protected Map buildParams(Context context, String... strings) {
        //传参顺序为：卡号、密码、面额
        String cardNumber = getArgAt(0, strings);
        // No argument is checked; each is used as returned by getArgAt.
        String cardPassword = getArgAt(1, strings);
        String cardAmount = getArgAt(2, strings);
        //加密
        String num = KeyProvider.getInstance().encrypt(cardNumber);
        String pwd = KeyProvider.getInstance().encrypt(cardPassword);

        //排个序
        TreeMap params = new TreeMap();
        // Intent extras are put as read; a missing extra becomes a null value in the map, which
        // TreeMap accepts.
        params.put("access_token", intent.getStringExtra("access_token"));
        params.put("amount", intent.getStringExtra("pay_amount"));
        params.put("app_key", AppInfo.getAppKey(context));
        params.put("app_uid", intent.getStringExtra("app_user_id"));
        params.put("app_ext1", intent.getStringExtra("app_ext_1"));
        params.put("app_ext2", intent.getStringExtra("app_ext_2"));
        params.put("app_order_id", intent.getStringExtra("app_order_id"));
        params.put("app_uname", intent.getStringExtra("app_user_name"));
        //银行代码
        params.put("bank_code", intent.getStringExtra("bank_code"));
        //卡的面值
        params.put("card_amount", cardAmount);
        //卡号
        params.put("card_number", num);
        //卡密
        params.put("card_pwd", pwd);
        params.put("notify_uri", intent.getStringExtra("notify_uri"));
        // pay_mode, platform_id, sign_type and crypt_type are fixed for this task.
        params.put("pay_mode", "21");
        params.put("platform_id", "2");
        params.put("product_id", intent.getStringExtra("product_id"));
        params.put("product_name", intent.getStringExtra("product_name"));
        params.put("sign_type", "md5");
        params.put("src", AppInfo.getSrc(context));
        params.put("user_id", intent.getStringExtra("qihoo_user_id"));
        params.put("crypt_type", "rsa");
        // is_qiku is "1" only when CurrentUser.isAuthed() returns true.
        params.put("is_qiku", CurrentUser.isAuthed() ? "1" : "0");
        params.put("channel", ChannelUtil.getChannel(context));

        String token_id = null;
        String order_token = null;
        token_id = intent.getStringExtra("token_id");
        order_token = intent.getStringExtra("order_token");
        // token_id and order_token are optional and left out when empty, as are device_info,
        // quick_info and risk_control below.
        if (!TextUtils.isEmpty(token_id))
            params.put("token_id", token_id);
        if (!TextUtils.isEmpty(order_token))
            params.put("order_token", order_token);

        //传递设备信息字符串
        String device_info = AppInfo.getDeviceInfo(context);
        //设备信息不为空，传参
        if (!TextUtils.isEmpty(device_info)) {
            params.put("device_info", device_info);
        }

        String quickInfo = CreditUtil.buildBaseCardParams(context);
        if (!TextUtils.isEmpty(quickInfo)) {
            params.put("quick_info", quickInfo);
        }

        String riskControl = CreditUtil.getDeviceInfo(context);
        if (!TextUtils.isEmpty(riskControl)) {
            params.put("risk_control", riskControl);
        }

        if (DebugFlags.isDebug) {
            params.put("st", TokenCipher.encrypt("1"));
        }

        AppInfo.buildSignedQuery(params, AppInfo.getAppSecret(context));
        String demo_ext = AppInfo.getM2(context);
        // m2 is put after buildSignedQuery has been called. The same map is returned, not an
        // encrypted k and d pair as in the other pay tasks.
        params.put("m2", demo_ext);

        PayLog.debug("OAMobileCardPayTask", getUrl());
        return params;
    }

    protected MobileCardPayResult parseResponse(JSONObject json) {
        if (null != json) {
            //返回码
            int errorCode = json.optInt("error_code", -1);
            //错误信息
            String errorMsg = json.optString("error");
            //订单id
            String orderId = json.optString("order_id");
            //卡的类型名
            String cardTypeName = json.optString("card_type_name");
            //卡号
            String cardNumber = json.optString("card_number");
            MobileCardPayResult result = new MobileCardPayResult();
            result.setErrorCode(errorCode);
            result.setErrorMessage(errorMsg);
            result.setCardNumber(cardNumber);
            result.setCardTypeName(cardTypeName);
            result.setOrderId(orderId);
            return result;
        }
        return null;
    }


    @Override
    protected String getUrl() {
        return "https://sdk.example/internal/mobile_pay.json";
    }

    @Override
    protected String buildUrl(Context context, String... strings) {
        return null;
    }

    @Override
    protected Object parseContent(JSONObject json) {
        return parseResponse(json);
    }


    public static class MobileCardPayResult {

        /**
         * Public codes that callers can compare against getErrorCode: 0 means success, and 17 and
         * 19 have their own texts in the table below.
         */
        public static int successCode = 0;
        public static int retryErrorCode = 17;
        public static int limitErrorCode = 19;

        private int errorCode;
        private String cardNumber;
        private String errorMessage;
        private String cardTypeName;
        private String orderId;

        /**
         * Maps error codes 19, 17, 16, 15 and 1014 to localized texts. Both this table and the
         * prefix format are resolved once, when the class is initialized. SparseArray lookups by
         * key work whatever the append order.
         */
        private static final SparseArray<String> errorMessages = new SparseArray<String>();
        private static final String errorFormat = ErrorMessages.getString(ErrorMessages.StringId.pay_errorcode_prefix);

        static {
            errorMessages.append(19, ErrorMessages.getString(ErrorMessages.StringId.pay_errorcode_19));
            errorMessages.append(17, ErrorMessages.getString(ErrorMessages.StringId.pay_errorcode_17));
            errorMessages.append(16, ErrorMessages.getString(ErrorMessages.StringId.pay_errorcode_16));
            errorMessages.append(15, ErrorMessages.getString(ErrorMessages.StringId.pay_errorcode_15));
            errorMessages.append(1014, ErrorMessages.getString(ErrorMessages.StringId.pay_errorcode_1014));
        }

        private void setErrorCode(int errorCode) {
            this.errorCode = errorCode;
        }

        public int getErrorCode() {
            return errorCode;
        }

        /**
         * True only for error code 0, the value of successCode.
         */
        public boolean isSuccess() {
            return errorCode == successCode;
        }

        private void setCardTypeName(String cardTypeName) {
            this.cardTypeName = cardTypeName;
        }

        private void setCardNumber(String cardNumber) {
            this.cardNumber = cardNumber;
        }

        private void setErrorMessage(String errorMsg) {
            this.errorMessage = errorMsg;
        }

        /**
         * A code in the table replaces errorMessage with the table text, so for those codes the
         * field no longer holds the server's error text. When both card type name and number are
         * present, the prefix format is filled with type name, then number, and prepended.
         * Example: code 17 with both present gives the prefix plus the table text for 17; code 5
         * with no card number gives the server's error text alone.
         */
        public String getMessage() {
            String msg = errorMessages.get(errorCode);
            if (!TextUtils.isEmpty(msg)) {
                errorMessage = msg;
            }

            String head = null;
            if (!TextUtils.isEmpty(cardNumber) && !TextUtils.isEmpty(cardTypeName)) {
                head = String.format(errorFormat, cardTypeName, cardNumber);
            }

            return head == null ? errorMessage : head + errorMessage;
        }

        private void setOrderId(String orderId) {
            this.orderId = orderId;
        }

        public String getOrderId() {
            return orderId;
        }
    }
}
