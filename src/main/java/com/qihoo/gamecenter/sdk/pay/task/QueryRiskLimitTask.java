/*
 * Asks the server for the user's risk-control limits and parses them into a QueryRiskLimitResult.
 * buildParams checks the user id and access token arguments, takes two login cookies from
 * CurrentUser and signs the fields with the app's private key. Because shouldRetry always returns
 * true, it then replaces those fields with an encrypted pair, k and d, and keeps the random key in
 * the inherited extraParam field. parseResult reads the pin amount, limit switch, mobile-password
 * flag and allowed amounts only when error_code is 0.
 */
package com.qihoo.gamecenter.sdk.pay.task;

import android.content.Context;
import android.text.TextUtils;

import com.qihoo.gamecenter.sdk.common.security.KeyProvider;
import com.qihoo.gamecenter.sdk.common.task.HttpRequestTask;
import com.qihoo.gamecenter.sdk.common.util.AppInfo;
import com.qihoo.gamecenter.sdk.common.util.EncryptUtil;
import com.qihoo.gamecenter.sdk.common.validate.CurrentUser;
import com.qihoo.gamecenter.sdk.hook.DebugLog;
import com.qihoo.gamecenter.sdk.pay.util.PayLog;

import java.util.Map;
import java.util.TreeMap;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 风控网关 -- 查询风控信息 Task
 */
public class QueryRiskLimitTask extends HttpRequestTask {

    public QueryRiskLimitTask(Context context, Callback2 callback) {
        super(context, callback, true);
    }

    @Override
    protected Map buildParams(Context context, String... params) {
        // Arguments are positional: 0 is the user id, 1 the access token and 2 the has_mobilepwd
        // flag. An empty id or token makes buildParams return null.
        String qihooId = getArgAt(0, params);
        if (TextUtils.isEmpty(qihooId)) {
            PayLog.error("MMQueryRiskLimitTask", "MMQueryRiskLimitTask: qihooId is null!");
            return null;
        }
        String accessToken = getArgAt(1, params);
        if (TextUtils.isEmpty(accessToken)) {
            PayLog.error("MMQueryRiskLimitTask", "MMQueryRiskLimitTask: access token is null!");
            return null;
        }
        String has_mobilepwd=getArgAt(2, params);
        // An empty has_mobilepwd is only logged; the request still goes out carrying that value.
        if (TextUtils.isEmpty(has_mobilepwd)) {
            PayLog.error("MMQueryRiskLimitTask", "MMQueryRiskLimitTask: hasMobilePwd is null!");
        }
        // 登录的信息
        String[] ck = CurrentUser.getCookies();
        // Without login cookies there is nothing to send, so null is returned.
        if (ck == null) {
            PayLog.error("MMQueryRiskLimitTask", "MMQueryRiskLimitTask: qtCookies is null!");
            return null;
        }
        String q = "";
        // Both ck[0] and ck[1] are read, so the array needs at least two entries. Each non-empty
        // value loses its first two characters, so "ab1234" becomes "1234", and an empty one is
        // sent as "".
        if (!TextUtils.isEmpty(ck[0])) {
            String tmp = ck[0];
            q = tmp.substring(2, tmp.length());
        }
        String t = "";
        if (!TextUtils.isEmpty(ck[1])) {
            String tmp = ck[1];
            t = tmp.substring(2, tmp.length());
        }

        Map<String, String> requestParams = new TreeMap<String, String>();
        requestParams.put("user_id", qihooId);
        requestParams.put("app_key", AppInfo.getAppKey(context));
        requestParams.put("access_token", accessToken);
        requestParams.put("qcookie", q);
        requestParams.put("tcookie", t);
        requestParams.put("has_mobilepwd", has_mobilepwd);
        String privateKey = AppInfo.getPrivateKey(context);
        // signParams returns the signed string, which becomes the plaintext for the encrypted
        // payload below.
        String sign = AppInfo.signParams(requestParams, privateKey);
        PayLog.debug("MMQueryRiskLimitTask", "params=", String.valueOf(requestParams.keySet()));
        // 是否二代加密
        if (shouldRetry()) {
            // Always taken because shouldRetry returns true. A fresh key encrypts the signed
            // string into d, KeyProvider encrypts that key into k, and the sorted map is replaced
            // so only k and d are sent.
            extraParam = AppInfo.generateKey();
            String data = EncryptUtil.encrypt(sign, extraParam);
            String key = KeyProvider.getInstance().encryptKey(extraParam);

            requestParams = new TreeMap<String, String>();
            requestParams.put("k", key);
            requestParams.put("d", data);
            PayLog.debug("MMQueryRiskLimitTask", getUrl(), "?k=", key, "&d=", data);
        }

        return requestParams;
    }

    @Override
    protected String buildUrl(Context context, String... args) {
        return null;
    }

    @Override
    protected String getUrl() {
        return "https://mgame.example/bankpay/query_limit.json";
    }

    @Override
    protected Object parseContent(JSONObject jsonContent) {
        return parseResult(jsonContent);
    }

    @Override
    protected boolean shouldRetry() {
        // Always true, which forces the encrypted k and d request form in buildParams.
        return true;
    }

    protected QueryRiskLimitResult parseResult(JSONObject json) {
        DebugLog.debug("jw","json:"+json);
        if (json == null) {
            return null;
        }
        QueryRiskLimitResult result = new QueryRiskLimitResult();
        result.errorCode = json.optInt("error_code", -1);
        result.errorMsg = json.optString("error");
        // When error is missing or empty, the message falls back to error_msg.
        if(TextUtils.isEmpty(result.errorMsg))
        {
            result.errorMsg = json.optString("error_msg");
        }

        if (result.isSuccess()) {
            // A missing pin_amount defaults to 20000, and a missing limit_switch defaults to 0,
            // which isLimitOn reads as off.
            result.pinAmount = json.optLong("pin_amount", 20000L);
            result.limitSwitch = json.optInt("limit_switch", 0);
            result.hasMobilePwd = json.optString("has_mobilepwd");
            JSONArray amounts = json.optJSONArray("valid_amounts");
            // validAmounts stays null when valid_amounts is absent, and any entry that cannot be
            // read as a number becomes -1. For example, [100, "x"] yields {100, -1}.
            if (amounts != null) {
                int length = amounts.length();
                result.validAmounts = new long[length];
                for (int i = 0; i < length; i++) {
                    long value = amounts.optLong(i, -1);
                    result.validAmounts[i] = value;
                }
            }
        }

        return result;
    }

    /**
     * isLimitOn is true only when limitSwitch is exactly 1, and isMobilePwdSet only when
     * hasMobilePwd equals "1". errorCode starts at -1, so an unfilled result is not a success.
     */
    public static class QueryRiskLimitResult {
        private long pinAmount;
        private int limitSwitch;
        private String hasMobilePwd;
        private long[] validAmounts;
        private int errorCode = -1;
        private String errorMsg;

        public long getPinAmount() {
            return pinAmount;
        }

        public boolean isLimitOn() {
            return this.limitSwitch == 1;
        }

        public boolean isMobilePwdSet() {
            return this.hasMobilePwd.equals("1");
        }

        public long[] getValidAmounts() {
            return validAmounts;
        }

        public boolean isSuccess() {
            return errorCode == 0;
        }

    }
}
