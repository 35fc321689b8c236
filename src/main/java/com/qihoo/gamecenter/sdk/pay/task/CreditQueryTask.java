package com.qihoo.gamecenter.sdk.pay.task;

import android.content.Context;

import com.qihoo.gamecenter.sdk.common.task.HttpRequestTask;
import com.qihoo.gamecenter.sdk.common.util.AppInfo;

import java.util.Map;
import java.util.TreeMap;

import org.json.JSONObject;

/**
 * The bank-card bind (credit) status of a user: execute(userId, accessToken, lastTry). Status 0
 * bound, 11 still in progress, 22 failed; CreditConfig polls it.
 */
public class CreditQueryTask extends HttpRequestTask {
    public CreditQueryTask(Context context, Callback2 callback) {
        super(context, callback, true);
    }

    public static class CreditQueryResult {
        private int errorCode = -1;
        private int status = -1;
        private String message;
        private boolean reloadBindCards;

        public int getErrorCode() {
            return errorCode;
        }

        public int getStatus() {
            return status;
        }

        public String getMessage() {
            return message;
        }

        public boolean shouldReloadBindCards() {
            return reloadBindCards;
        }
    }

    @Override
    protected Map buildParams(Context context, String... args) {
        TreeMap params = OrderParams.userParams(context, getArgAt(0, args), getArgAt(1, args));
        if (params == null) {
            return null;
        }
        params.put("last_try", getArgAt(2, args));
        AppInfo.buildSignedQuery(params, AppInfo.getAppSecret(context));
        return params;
    }

    @Override
    protected Object parseContent(JSONObject json) {
        CreditQueryResult result = new CreditQueryResult();
        result.errorCode = json.optInt("error_code", -1);
        result.status = json.optInt("status", -1);
        result.message = json.optString("error");
        result.reloadBindCards = json.optInt("reload_bind_cards") == 1;
        return result;
    }

    @Override
    protected String getUrl() {
        return "https://mgame.example/bankpay/query_credit.json";
    }

    @Override
    protected String buildUrl(Context context, String... args) {
        return null;
    }
}
