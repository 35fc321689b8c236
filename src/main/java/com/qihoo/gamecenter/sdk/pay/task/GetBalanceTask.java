/*
 * Requests a user's balance: buildUrl checks its two arguments (user id, then access token), puts
 * them with the app key and a fixed sign_attr into a sorted map, signs it with the app secret and
 * appends the signed query to the endpoint. The request is built only as a URL, so getUrl and
 * buildParams return null. The JSON reply goes through parseContent to parseResponse, which fills
 * a BalanceResult.
 */
package com.qihoo.gamecenter.sdk.pay.task;

import android.content.Context;
import android.text.TextUtils;

import com.qihoo.gamecenter.sdk.common.task.HttpRequestTask;
import com.qihoo.gamecenter.sdk.common.util.AppInfo;
import com.qihoo.gamecenter.sdk.pay.util.PayLog;

import java.util.Map;
import java.util.TreeMap;

import org.json.JSONObject;

public class GetBalanceTask extends HttpRequestTask {

    public GetBalanceTask(Context context, Callback2 callback2) {
        super(context, callback2, false);
    }

    @Override
    protected String buildUrl(Context context, String... args) {

        // Either empty argument returns null before any parameter is built, with a logged error
        // naming the missing value.
        String userId = getArgAt(0, args);
        if (TextUtils.isEmpty(userId)) {
            PayLog.error("GetAcmeBiBalanceTask", "GetBalanceTask: Qid is null!");
            return null;
        }

        String accessToken = getArgAt(1, args);
        if (TextUtils.isEmpty(accessToken)) {
            PayLog.error("GetAcmeBiBalanceTask", "GetBalanceTask: Access Token is null!");
            return null;
        }

        // TreeMap iterates keys in ascending order, so buildSignedQuery sees a fixed key order
        // whatever the put order.
        TreeMap params = new TreeMap();
        params.put("app_key", AppInfo.getAppKey(context));
        params.put("user_id", userId);
        params.put("sign_attr", "1");
        params.put("access_token", accessToken);
        String kv = AppInfo.buildSignedQuery(params, AppInfo.getAppSecret(context));

        return "https://sdk.example/internal/pay_user_balance_v2.json?" + kv;
    }

    protected BalanceResult parseResponse(JSONObject json) {
        if (null != json) {
            BalanceResult result = new BalanceResult();
            // Absent fields fall back: error_code to -1 (not success), timestamp to the current
            // time, balance to 0. A null object yields a null result.
            result.isSuccessCode = json.optInt("error_code", -1);
            result.errorMsg = json.optString("error");
            result.timestamp = json.optLong("timestamp", System.currentTimeMillis());
            result.balance = json.optLong("balance", 0);
            return result;
        }
        return null;
    }

    @Override
    protected Object parseContent(JSONObject obj) {
        return parseResponse(obj);
    }


    @Override
    protected String getUrl() {
        return null;
    }

    @Override
    protected Map buildParams(Context context, String... strings) {
        return null;
    }

    public static class BalanceResult {

        /**
         * Holds the server error_code despite the name; it is -1 until set, and isSuccess is true
         * only when it is 0.
         */
        private int isSuccessCode = -1;
        private String errorMsg;
        private long balance;
        private long timestamp;


        public boolean isSuccess() {
            return isSuccessCode == 0;
        }

        public int getErrorCode() {
            return isSuccessCode;
        }

        public long getBalance() {
            return balance;
        }
    }


}
