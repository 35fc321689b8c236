/*
 * Sends the confirmation step of a bank-card payment. User id, access token and pay password come
 * from the launching Intent, and order id, SMS code and card password come from the three args in
 * that order. These are signed, encrypted under a fresh per-request key, and sent as just the
 * fields k and d to a fixed endpoint. The JSON reply becomes a BankCardConfirmResult that callers
 * query for success, message, order id and whether the failure is retryable.
 */
package com.qihoo.gamecenter.sdk.pay.task;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.qihoo.gamecenter.sdk.common.crypto.KeyProvider;
import com.qihoo.gamecenter.sdk.common.task.HttpRequestTask;
import com.qihoo.gamecenter.sdk.common.util.AppInfo;
import com.qihoo.gamecenter.sdk.common.util.EncryptUtil;
import com.qihoo.gamecenter.sdk.common.validate.CurrentUser;
import com.qihoo.gamecenter.sdk.pay.util.PayLog;

import java.util.Map;
import java.util.TreeMap;

import org.json.JSONObject;

public class BankCardConfirmPayTask extends HttpRequestTask {
    private Intent intent;

    /**
     * Holds the parsed reply. errorCode starts at -1, so a result counts as failed unless the
     * server sends error_code 0.
     */
    public static class BankCardConfirmResult {
        private int errorCode = -1;
        private String errorMsg;
        private String orderId;

        public boolean isSuccess() {
            return this.errorCode == 0;
        }

        public String getErrorMsg() {
            return this.errorMsg;
        }

        public String getOrderId() {
            return this.orderId;
        }

        /**
         * Only these two codes count as retryable. Every other nonzero code, including the default
         * -1, is final.
         */
        public boolean isRetryableError() {
            int code = this.errorCode;
            return code == 600116 || code == 600122;
        }
    }

    @Override
    protected Object parseContent(JSONObject json) {
        return parseStatus(json);
    }

    public BankCardConfirmPayTask(Context context, Intent intent, HttpRequestTask.Callback2 callback2) {
        super(context, callback2, true);
        this.intent = intent;
    }

    @Override
    protected Map buildParams(Context context, String... args) {
        // Returns null without building parameters when the Intent or either credential is absent.
        // An args array shorter than three is treated as a caller error and throws instead.
        if (this.intent == null) {
            PayLog.info("MMBankCardConfirmPayTask", "Intent is null!");
            return null;
        } else if (args == null || (args != null && args.length < 3)) {
            throw new IllegalArgumentException("@ConfirmPayTask: params is null or length illegal!");
        } else {
            String userId = this.intent.getStringExtra("qihoo_user_id");
            if (TextUtils.isEmpty(userId)) {
                PayLog.info("MMBankCardConfirmPayTask", "Qid is null!");
                return null;
            }
            String accessToken = this.intent.getStringExtra("access_token");
            if (TextUtils.isEmpty(accessToken)) {
                PayLog.info("MMBankCardConfirmPayTask", "Access token is null!");
                return null;
            }
            // An empty order id is only logged, and the request is still built with it.
            String orderId = getArgAt(0, args);
            if (TextUtils.isEmpty(orderId)) {
                PayLog.info("MMBankCardConfirmPayTask", "Order Id is null!");
            }
            String smsCode = getArgAt(1, args);
            String cardPwd = getArgAt(2, args);
            String payPwd = this.intent.getStringExtra("pay_pwd");
            PayLog.info("MMBankCardConfirmPayTask", "confirm pwd:" + (TextUtils.isEmpty(payPwd) ? "empty" : "******"));
            String[] cookies = CurrentUser.getCookies();
            // Each cookie value drops its first two characters before being sent, and an empty
            // cookie is sent as an empty string.
            String qCookie = !TextUtils.isEmpty(cookies[0]) ? cookies[0].substring(2) : "";
            String tCookie = !TextUtils.isEmpty(cookies[1]) ? cookies[1].substring(2) : "";
            TreeMap params = new TreeMap();
            params.put("user_id", userId);
            params.put("access_token", accessToken);
            params.put("order_id", orderId);
            params.put("app_key", AppInfo.getAppKey(context));
            params.put("yaphonepwd", payPwd);
            params.put("qcookie", qCookie);
            params.put("tcookie", tCookie);
            // SMS code and card password are optional. They are added only when non-empty, so the
            // server sees them absent rather than blank.
            if (!TextUtils.isEmpty(smsCode)) {
                params.put("smscode", smsCode);
            }
            if (!TextUtils.isEmpty(cardPwd)) {
                params.put("cardpwd", cardPwd);
            }
            // The TreeMap keeps keys sorted, so the signed query is built in key order. The whole
            // query is then encrypted with a newly generated key held in extraParam, and that key
            // is itself encrypted by KeyProvider. Only k and d are returned.
            String query = AppInfo.buildSignedQuery(params, AppInfo.getAppSecret(context));
            this.extraParam = AppInfo.generateKey();
            String encryptedData = EncryptUtil.encryptBase64(query, this.extraParam);
            String encryptedKey = KeyProvider.getInstance().encryptKey(this.extraParam);
            TreeMap signedParams = new TreeMap();
            signedParams.put("k", encryptedKey);
            signedParams.put("d", encryptedData);
            PayLog.debug("MMBankCardConfirmPayTask", getUrl(), "?k=", encryptedKey, "&d=", encryptedData);
            return signedParams;
        }
    }

    /**
     * Returns null for a null body. Otherwise a missing error_code falls back to -1, and the text
     * fields take optString defaults.
     */
    protected BankCardConfirmResult parseStatus(JSONObject json) {
        if (json != null) {
            BankCardConfirmResult result = new BankCardConfirmResult();
            result.errorCode = json.optInt("error_code", -1);
            result.errorMsg = json.optString("error");
            result.orderId = json.optString("order_id");
            return result;
        }
        return null;
    }

    @Override
    protected String getUrl() {
        return "https://gamepay.example/bankpay/confirmpay.json";
    }

    @Override
    protected String buildUrl(Context context, String... args) {
        // Nothing is built from args here; the endpoint is fixed in getUrl.
        return null;
    }
}
