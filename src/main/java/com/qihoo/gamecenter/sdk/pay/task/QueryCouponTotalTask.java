/*
 * Builds and parses one request that asks the server for a user's coupon totals. buildParams
 * collects the user id and access token, adds the app key and a timestamp, and signs the sorted
 * map with the app secret. Because shouldRetry returns true, the signed query is then encrypted
 * with a new random key, and only the wrapped key and the ciphertext are sent. parseContent turns
 * the JSON reply into a Result that holds the error code, the valid coupons string and three
 * counts.
 */
package com.qihoo.gamecenter.sdk.pay.task;

import android.content.Context;
import android.text.TextUtils;

import com.qihoo.gamecenter.sdk.common.task.HttpRequestTask;
import com.qihoo.gamecenter.sdk.common.security.KeyProvider;
import com.qihoo.gamecenter.sdk.common.util.AppInfo;
import com.qihoo.gamecenter.sdk.common.util.EncryptUtil;
import com.qihoo.gamecenter.sdk.pay.log.PayLog;

import java.util.Map;
import java.util.TreeMap;

import org.json.JSONObject;

public class QueryCouponTotalTask extends HttpRequestTask {

    /**
     * Filled only by parseCouponTotal. The three counts and validCoupons stay null when the reply
     * reports an error.
     */
    public static class Result {
        private int errorCode;
        private String error;
        private String validCoupons;
        private String count1;
        private String count2;
        private String count3;

        /**
         * parseCouponTotal defaults a missing error_code to -1, so a reply without that field is
         * not a success.
         */
        public boolean isSuccess() {
            return this.errorCode == 0;
        }

        public int getErrorCode() {
            return this.errorCode;
        }

        public String getValidCoupons() {
            return this.validCoupons;
        }

        public String getCount2() {
            return this.count2;
        }

        public String getCount3() {
            return this.count3;
        }

        public String getCount1() {
            return this.count1;
        }
    }

    @Override
    protected Object parseContent(JSONObject jsonObject) {
        return parseCouponTotal(jsonObject);
    }

    public QueryCouponTotalTask(Context context, Callback2 callback) {
        super(context, callback, true);
    }

    /**
     * Returns null. The endpoint for this task is the fixed string from getUrl.
     */
    @Override
    protected String buildUrl(Context context, String... params) {
        return null;
    }

    @Override
    protected Map buildParams(Context context, String... params) {
        return buildParams4(context, params);
    }

    /**
     * Expects params[0] to be the user id and params[1] to be the access token. If either is
     * empty, the method logs an error and returns null without building anything.
     */
    private Map buildParams4(Context context, String... params) {
        String qihooId = getArgAt(0, params);
        if (TextUtils.isEmpty(qihooId)) {
            PayLog.error("QueryCouponTotalTask", "QueryCouponTask: qihooId is null!");
            return null;
        }
        String token = getArgAt(1, params);
        if (TextUtils.isEmpty(token)) {
            PayLog.error("QueryCouponTotalTask", "QueryCouponTask: access token is null!");
            return null;
        }
        // TreeMap keeps its keys sorted, so the signed query lists them in the order access_token,
        // app_key, ts, user_id.
        TreeMap pMap = new TreeMap();
        pMap.put("user_id", qihooId);
        pMap.put("app_key", AppInfo.getAppKey(context));
        pMap.put("access_token", token);
        // Unix seconds, for example 1700000000123 ms / 1000 = "1700000000".
        pMap.put("ts", String.valueOf(System.currentTimeMillis() / 1000));
        // The signature covers the plain parameters and must be computed before pMap is replaced
        // below.
        String signedQuery = AppInfo.buildSignedQuery(pMap, AppInfo.getAppSecret(context));
        // Only the key names are logged, not the values.
        PayLog.debug("QueryCouponTotalTask", "params=", pMap.keySet());
        if (shouldRetry()) {
            // Encrypt the signed query with a fresh random key and send that key wrapped as "k"
            this.extraParam = AppInfo.generateRandomKey();
            // The random key is kept in extraParam on the task, so it outlives this call.
            String encryptedParam = EncryptUtil.encryptBase64(signedQuery, this.extraParam);
            String k = KeyProvider.getInstance().encryptKey(this.extraParam);
            // The outgoing map holds only "k" and "d", so none of the plain fields are sent
            // separately.
            pMap = new TreeMap();
            pMap.put("k", k);
            pMap.put("d", encryptedParam);
            PayLog.debug("QueryCouponTotalTask", getUrl(), "?k=", k, "&d=", encryptedParam);
        }
        return pMap;
    }

    protected Result parseCouponTotal(JSONObject jsonObject) {
        if (jsonObject != null) {
            PayLog.debug("QueryCouponTotalTask", "getHttpResp remoteContent=" + jsonObject.toString());
            Result retObj = new Result();
            retObj.errorCode = jsonObject.optInt("error_code", -1);
            retObj.error = jsonObject.optString("error");
            // On failure, validCoupons and the counts are left null. Callers should check
            // isSuccess before reading them.
            if (retObj.isSuccess()) {
                retObj.validCoupons = jsonObject.optString("valid_coupons");
                JSONObject data = (JSONObject) jsonObject.opt("total_coupon");
                if (data != null) {
                    PayLog.debug("QueryCouponTotalTask", "getHttpResp data=" + data.toString());
                    // optString returns "" for a missing key, so a count absent from total_coupon
                    // becomes "" and not "0".
                    retObj.count1 = data.optString("1");
                    retObj.count2 = data.optString("2");
                    retObj.count3 = data.optString("3");
                } else {
                    // If total_coupon is absent, all three counts read "0".
                    retObj.count1 = "0";
                    retObj.count2 = "0";
                    retObj.count3 = "0";
                }
            }
            return retObj;
        }
        // A null reply yields a null Result, not an error Result.
        return null;
    }

    /**
     * Returning true makes buildParams always take the encrypted branch for this class.
     */
    @Override
    protected boolean shouldRetry() {
        return true;
    }

    @Override
    protected String getUrl() {
        return "https://api.paycenter.example/coupon/query_total.json";
    }
}
