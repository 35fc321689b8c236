/*
 * Sends a new pin amount for the user's risk-control limit and reports whether the server accepted
 * it. buildParams requires three positional arguments: user id, access token and pin amount. It
 * signs them with the app's private key and, since shouldRetry always returns true, sends only the
 * encrypted k and d fields. parseResult keeps just the error code and message.
 */
package com.qihoo.gamecenter.sdk.pay.task;

import android.content.Context;
import android.text.TextUtils;

import com.qihoo.gamecenter.sdk.common.security.KeyProvider;
import com.qihoo.gamecenter.sdk.common.task.HttpRequestTask;
import com.qihoo.gamecenter.sdk.common.util.AppInfo;
import com.qihoo.gamecenter.sdk.common.util.EncryptUtil;
import com.qihoo.gamecenter.sdk.pay.util.PayLog;

import java.util.Map;
import java.util.TreeMap;

import org.json.JSONObject;

/**
 * 风控网关 -- 设置风控 Task
 */
public class SetRiskLimitTask extends HttpRequestTask {

    public SetRiskLimitTask(Context context, Callback2 callback) {
        super(context, callback, true);
    }

    @Override
    protected Map buildParams(Context context, String... params) {
        String qihooId = getArgAt(0, params);
        if (TextUtils.isEmpty(qihooId)) {
            PayLog.error("MMSetRiskLimitTask", "SetRiskLimitTask: qihooId is null!");
            return null;
        }
        String accessToken = getArgAt(1, params);
        if (TextUtils.isEmpty(accessToken)) {
            PayLog.error("MMSetRiskLimitTask", "SetRiskLimitTask: access token is null!");
            return null;
        }
        // The pin amount is passed on as a string with no numeric check. Any empty argument makes
        // buildParams return null before a map is built.
        String pinAmount = getArgAt(2, params);
        if (TextUtils.isEmpty(pinAmount)) {
            PayLog.error("MMSetRiskLimitTask", "SetRiskLimitTask: pin amount is null!");
            return null;
        }
        Map<String, String> requestParams = new TreeMap<String, String>();
        requestParams.put("user_id", qihooId);
        requestParams.put("app_key", AppInfo.getAppKey(context));
        requestParams.put("access_token", accessToken);
        requestParams.put("pin_amount", pinAmount);
        String privateKey = AppInfo.getPrivateKey(context);
        // signParams returns the signed string, which is encrypted below.
        String sign = AppInfo.signParams(requestParams, privateKey);
        PayLog.debug("MMSetRiskLimitTask", "params=", String.valueOf(requestParams.keySet()));
        // 是否二代加密
        if (shouldRetry()) {
            // Always taken because shouldRetry returns true. The fresh key in extraParam encrypts
            // the signed string into d, KeyProvider encrypts that key into k, and the map is
            // replaced by just these two entries.
            extraParam = AppInfo.generateKey();
            String data = EncryptUtil.encrypt(sign, extraParam);
            String key = KeyProvider.getInstance().encryptKey(extraParam);

            requestParams = new TreeMap<String, String>();
            requestParams.put("k", key);
            requestParams.put("d", data);
            PayLog.debug("MMSetRiskLimitTask", getUrl(), "?k=", key, "&d=", data);
        }

        return requestParams;
    }

    @Override
    protected String buildUrl(Context context, String... args) {
        return null;
    }

    @Override
    protected String getUrl() {
        return "https://mgame.example/bankpay/set_limit.json";
    }

    @Override
    protected Object parseContent(JSONObject jsonContent) {
        return parseResult(jsonContent);
    }

    @Override
    protected boolean shouldRetry() {
        // Forces the encrypted request form in buildParams.
        return true;
    }

    protected SetRiskLimitResult parseResult(JSONObject json) {
        // Null input yields null. Otherwise error_code defaults to -1, so a reply without it
        // counts as a failure.
        if (json == null) {
            return null;
        }
        SetRiskLimitResult result = new SetRiskLimitResult();
        result.errorCode = json.optInt("error_code", -1);
        result.errorMsg = json.optString("error");
        // An empty error falls back to error_msg.
        if(TextUtils.isEmpty(result.errorMsg))
        {
            result.errorMsg = json.optString("error_msg");
        }

        return result;
    }

    public static class SetRiskLimitResult {
        private int errorCode = -1;
        private String errorMsg;

        public boolean isSuccess() {
            return errorCode == 0;
        }
    }
}
