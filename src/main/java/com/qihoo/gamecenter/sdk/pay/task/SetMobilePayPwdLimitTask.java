/*
 * Sends a request that changes a user's password limit settings, an on/off switch and a pin
 * amount, and reads back whether the change succeeded. buildParams needs five positional arguments
 * and the current session cookies. It signs all eight fields, sorted by key, with the app secret.
 * Because shouldRetry returns true, it sends them as one encrypted payload plus a wrapped random
 * key. parseSetLimitResult keeps only the error code and a message, which comes from "error" or
 * else from "error_msg".
 */
package com.qihoo.gamecenter.sdk.pay.task;

import android.content.Context;
import android.text.TextUtils;

import com.qihoo.gamecenter.sdk.common.validate.CurrentUser;
import com.qihoo.gamecenter.sdk.common.task.HttpRequestTask;
import com.qihoo.gamecenter.sdk.common.security.KeyProvider;
import com.qihoo.gamecenter.sdk.common.util.AppInfo;
import com.qihoo.gamecenter.sdk.common.util.EncryptUtil;
import com.qihoo.gamecenter.sdk.pay.log.PayLog;

import java.util.Map;
import java.util.TreeMap;

import org.json.JSONObject;

public class SetMobilePayPwdLimitTask extends HttpRequestTask {

    /**
     * The constructor starts errorCode at -1, so a Result only counts as a success after a parsed
     * reply sets the code to 0.
     */
    public static class Result {
        private int errorCode;
        private String error;

        public Result() {
            this.errorCode = -1;
        }

        public boolean isSuccess() {
            return this.errorCode == 0;
        }

        /**
         * Holds the "error" text, or the "error_msg" text when "error" was empty. It can be "" on
         * success.
         */
        public String getError() {
            return this.error;
        }
    }

    public SetMobilePayPwdLimitTask(Context context, Callback2 callback) {
        super(context, callback, true);
    }

    @Override
    protected String buildUrl(Context context, String... params) {
        return null;
    }

    @Override
    protected Map buildParams(Context context, String... params) {
        return buildParams6(context, params);
    }

    /**
     * The arguments are read in a fixed order: user id, access token, pin amount, switch value and
     * password token. The method checks them in that order, and the first empty one makes it log
     * an error and return null, so later arguments are never checked.
     */
    @SuppressWarnings("rawtypes")
    private Map buildParams6(Context context, String... params) {
        String qihooId = getArgAt(0, params);
        if (TextUtils.isEmpty(qihooId)) {
            PayLog.error("SetMobilePayPwdLimitTask", "SetRiskLimitTask: qihooId is null!");
            return null;
        }
        String token = getArgAt(1, params);
        if (TextUtils.isEmpty(token)) {
            PayLog.error("SetMobilePayPwdLimitTask", "SetRiskLimitTask: access token is null!");
            return null;
        }
        String pinAmount = getArgAt(2, params);
        if (TextUtils.isEmpty(pinAmount)) {
            PayLog.error("SetMobilePayPwdLimitTask", "SetRiskLimitTask: pin amount is null!");
            return null;
        }
        String limitSwitch = getArgAt(3, params);
        if (TextUtils.isEmpty(limitSwitch)) {
            PayLog.error("SetMobilePayPwdLimitTask", "SetRiskLimitTask: isopen is null!");
            return null;
        }
        String pwdToken = getArgAt(4, params);
        if (TextUtils.isEmpty(pwdToken)) {
            PayLog.error("SetMobilePayPwdLimitTask", "SetRiskLimitTask: pwdToken is null!");
            return null;
        }
        // Cookie values carry a two-character prefix that is stripped before sending
        String[] cookies = CurrentUser.getCookies();
        // cookies[0] is sent as qcookie and cookies[1] as tcookie. A non-empty value loses its
        // first two characters, for example "xyabc" becomes "abc". An empty value is sent as "".
        String qcookie = !TextUtils.isEmpty(cookies[0]) ? cookies[0].substring(2) : "";
        String tcookie = !TextUtils.isEmpty(cookies[1]) ? cookies[1].substring(2) : "";
        // The order in which the arguments are read does not matter. TreeMap sorts the keys, and
        // the signed query follows that order: access_token, app_key, limit_switch, pin_amount,
        // qcookie, tcookie, token, user_id.
        TreeMap pMap = new TreeMap();
        pMap.put("user_id", qihooId);
        pMap.put("app_key", AppInfo.getAppKey(context));
        pMap.put("access_token", token);
        // The password token from params[4] goes under "token", and the access token from
        // params[1] goes under "access_token".
        pMap.put("token", pwdToken);
        pMap.put("qcookie", qcookie);
        pMap.put("tcookie", tcookie);
        pMap.put("limit_switch", limitSwitch);
        pMap.put("pin_amount", pinAmount);
        // The signature covers all eight plain fields. It must be computed before pMap is swapped
        // for the encrypted form.
        String signedQuery = AppInfo.buildSignedQuery(pMap, AppInfo.getAppSecret(context));
        PayLog.debug("SetMobilePayPwdLimitTask", "params=", pMap.keySet());
        if (shouldRetry()) {
            // Encrypt the signed query with a fresh random key and send that key wrapped as "k"
            this.extraParam = AppInfo.generateRandomKey();
            String encryptedParam = EncryptUtil.encryptBase64(signedQuery, this.extraParam);
            String k = KeyProvider.getInstance().encryptKey(this.extraParam);
            // The final map contains only "k" and "d".
            pMap = new TreeMap();
            pMap.put("k", k);
            pMap.put("d", encryptedParam);
            PayLog.debug("SetMobilePayPwdLimitTask", getUrl(), "?k=", k, "&d=", encryptedParam);
        }
        return pMap;
    }

    @Override
    protected Object parseContent(JSONObject jsonObject) {
        return parseSetLimitResult(jsonObject);
    }

    protected Result parseSetLimitResult(JSONObject jsonObject) {
        if (jsonObject != null) {
            Result retObj = new Result();
            // A missing error_code leaves the code at -1, which counts as a failure.
            retObj.errorCode = jsonObject.optInt("error_code", -1);
            retObj.error = jsonObject.optString("error");
            if (TextUtils.isEmpty(retObj.error)) {
                retObj.error = jsonObject.optString("error_msg");
            }
            return retObj;
        }
        // A null reply gives a null Result.
        return null;
    }

    @Override
    protected boolean shouldRetry() {
        // Returning true means buildParams always sends the encrypted form for this class.
        return true;
    }

    @Override
    protected String getUrl() {
        return "https://api.paycenter.example/bankpay/set_limit_v2.json";
    }
}
