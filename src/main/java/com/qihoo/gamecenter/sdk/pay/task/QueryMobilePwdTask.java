/*
 * Asks the server whether the current user has set two kinds of password, using the user id and
 * the current session cookies. buildParams signs the sorted parameters with the app secret.
 * Because shouldRetry returns true, it then replaces them with an encrypted payload and a wrapped
 * random key. parseMobilePwd reads the reply into a Result whose two flags are true only when the
 * matching field equals "1".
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

public class QueryMobilePwdTask extends HttpRequestTask {

    /**
     * The constructor starts errorCode at -1, so a Result is not a success until a parsed reply
     * sets the code to 0.
     */
    public static class Result {
        private int errorCode;
        private String error;
        private String hasMobilePwd;
        private String hasQcoinPwd;

        public Result() {
            this.errorCode = -1;
        }

        public boolean isSuccess() {
            return this.errorCode == 0;
        }

        /**
         * Reads the has_mobilepwd field set by parseMobilePwd. When that field is missing,
         * optString gives "" and this returns false.
         */
        public boolean isMobilePwdSet() {
            return this.hasMobilePwd.equals("1");
        }

        public boolean isQcoinPwdSet() {
            return this.hasQcoinPwd.equals("1");
        }
    }

    public QueryMobilePwdTask(Context context, Callback2 callback) {
        super(context, callback, true);
    }

    @Override
    protected String buildUrl(Context context, String... params) {
        return null;
    }

    @Override
    protected Map buildParams(Context context, String... params) {
        return buildParams5(context, params);
    }

    /**
     * Only params[0], the user id, is read. If it is empty, the method logs an error and returns
     * null.
     */
    @SuppressWarnings("rawtypes")
    private Map buildParams5(Context context, String... params) {
        String qihooId = getArgAt(0, params);
        if (TextUtils.isEmpty(qihooId)) {
            PayLog.error("QueryMobilePwdTask", "SetRiskLimitTask: qihooId is null!");
            return null;
        }
        // Cookie values carry a two-character prefix that is stripped before sending
        String[] cookies = CurrentUser.getCookies();
        // Index 0 is sent as qcookie and index 1 as tcookie. An empty cookie is sent as "".
        // Otherwise the first two characters are removed, for example "xyabc" becomes "abc".
        String qcookie = !TextUtils.isEmpty(cookies[0]) ? cookies[0].substring(2) : "";
        String tcookie = !TextUtils.isEmpty(cookies[1]) ? cookies[1].substring(2) : "";
        TreeMap pMap = new TreeMap();
        pMap.put("user_id", qihooId);
        pMap.put("app_key", AppInfo.getAppKey(context));
        pMap.put("qcookie", qcookie);
        pMap.put("tcookie", tcookie);
        // The signature covers the plain map and must be taken before the map is replaced by k and
        // d.
        String signedQuery = AppInfo.buildSignedQuery(pMap, AppInfo.getAppSecret(context));
        PayLog.debug("QueryMobilePwdTask", "params=", pMap.keySet());
        if (shouldRetry()) {
            // Encrypt the signed query with a fresh random key and send that key wrapped as "k"
            this.extraParam = AppInfo.generateRandomKey();
            String encryptedParam = EncryptUtil.encryptBase64(signedQuery, this.extraParam);
            String k = KeyProvider.getInstance().encryptKey(this.extraParam);
            pMap = new TreeMap();
            pMap.put("k", k);
            pMap.put("d", encryptedParam);
            PayLog.debug("QueryMobilePwdTask", getUrl(), "?k=", k, "&d=", encryptedParam);
        }
        return pMap;
    }

    @Override
    protected Object parseContent(JSONObject jsonObject) {
        return parseMobilePwd(jsonObject);
    }

    protected Result parseMobilePwd(JSONObject jsonObject) {
        if (jsonObject != null) {
            Result retObj = new Result();
            // A reply without error_code keeps the -1 default, so isSuccess returns false.
            retObj.errorCode = jsonObject.optInt("error_code", -1);
            retObj.error = jsonObject.optString("error");
            retObj.hasMobilePwd = jsonObject.optString("has_mobilepwd");
            retObj.hasQcoinPwd = jsonObject.optString("has_qcoinpwd");
            // The message is taken from "error" when that field is non-empty, and from "error_msg"
            // otherwise.
            if (TextUtils.isEmpty(retObj.error)) {
                retObj.error = jsonObject.optString("error_msg");
            }
            return retObj;
        }
        // A null reply produces a null Result.
        return null;
    }

    @Override
    protected boolean shouldRetry() {
        // Always true here, so the encrypted k/d form is the one sent.
        return true;
    }

    @Override
    protected String getUrl() {
        return "https://api.paycenter.example/mobile/query_mobilepwd.json";
    }
}
