/*
 * Queries the server for the zfbdk sign status of one user. The request carries the user id from
 * args, the stored uid as access token, and a return URL built from the package name. The signed
 * query is encrypted into k and d, with m2 added unencrypted beside them. On a successful reply
 * with sign_data, parseStatus fills a ZfbdkStatusResult and records in shared preferences, per
 * account name, whether an account id came back.
 */
package com.qihoo.gamecenter.sdk.pay.task;

import android.content.Context;
import android.text.TextUtils;

import com.qihoo.gamecenter.sdk.common.crypto.KeyProvider;
import com.qihoo.gamecenter.sdk.common.task.HttpRequestTask;
import com.qihoo.gamecenter.sdk.common.util.AppInfo;
import com.qihoo.gamecenter.sdk.common.util.EncryptUtil;
import com.qihoo.gamecenter.sdk.login.plugin.helper.LoginCookieUtils;
import com.qihoo.gamecenter.sdk.pay.util.PayLog;

import java.util.Map;
import java.util.TreeMap;

import org.json.JSONObject;

public class ZfbdkStatusTask extends HttpRequestTask {
    /**
     * Kept so that parseStatus, which takes no context parameter, can write preferences.
     */
    private Context appContext;

    @Override
    protected Object parseContent(JSONObject json) {
        return parseStatus(json);
    }

    public ZfbdkStatusTask(Context context, HttpRequestTask.Callback2 callback2) {
        super(context, callback2, true);
        this.appContext = context;
    }

    @Override
    protected Map buildParams(Context context, String... args) {
        return buildSignedParams(context, args);
    }

    private Map buildSignedParams(Context context, String... args) {
        String qihooId = getArgAt(0, args);
        if (TextUtils.isEmpty(qihooId)) {
            PayLog.info("GetZfbdkStatusTask", "GetZfbdkStatusTask: qihooId is null!");
            return null;
        }
        LoginCookieUtils.getCookieParts();
        TreeMap params = new TreeMap();
        params.put("user_id", qihooId);
        params.put("app_key", AppInfo.getAppKey(context));
        // access_token is filled from LoginCookieUtils.getStoredUid, not from args; only the user
        // id comes from args.
        params.put("access_token", LoginCookieUtils.getStoredUid());
        params.put("return_url", "exampleonlinepay://" + context.getPackageName());
        String query = AppInfo.buildSignedQuery(params, AppInfo.getAppSecret(context));
        PayLog.debug("GetZfbdkStatusTask", "params=", query);
        // shouldRetry returns true, so the plaintext map is always replaced by the encrypted k and
        // d pair.
        if (shouldRetry()) {
            this.extraParam = AppInfo.generateKey();
            String encryptedData = EncryptUtil.encryptBase64(query, this.extraParam);
            String encryptedKey = KeyProvider.getInstance().encryptKey(this.extraParam);
            params = new TreeMap();
            params.put("k", encryptedKey);
            params.put("d", encryptedData);
            PayLog.debug("GetZfbdkStatusTask", getUrl(), "?k=", encryptedKey, "&d=", encryptedData);
        }
        // m2 is added after encryption, so it sits outside the signed and encrypted query.
        params.put("m2", AppInfo.getM2(context));
        return params;
    }

    @Override
    protected String getUrl() {
        return "https://gamepay.example/zfbpay/query_sign_status.json";
    }

    @Override
    protected String buildUrl(Context context, String... args) {
        return null;
    }

    /**
     * Returns null both for a null body and for any nonzero error_code, so a failure carries no
     * code or message to the caller. A success without sign_data still returns a result, with its
     * strings left null and no preference written.
     */
    protected ZfbdkStatusResult parseStatus(JSONObject json) {
        if (json != null) {
            PayLog.debug("GetZfbdkStatusTask", "getHttpResp remoteContent=" + json.toString());
            ZfbdkStatusResult result = new ZfbdkStatusResult();
            result.errorCode = json.optInt("error_code", -1);
            result.errorMsg = json.optString("error");
            if (result.isSuccess()) {
                JSONObject signData = json.optJSONObject("sign_data");
                if (signData != null) {
                    PayLog.debug("GetZfbdkStatusTask", "getHttpResp data=" + signData.toString());
                    result.signUrl = signData.optString("sign_url");
                    result.token = signData.optString("token");
                    result.accountId = signData.optString("account_id");
                    if (TextUtils.isEmpty(result.accountId)) {
                        // The flag is stored as the text true or false under zfbdk followed by the
                        // account name.
                        saveSetting(this.appContext, "com.qihoo.sdk.setdefault", "zfbdk" + LoginCookieUtils.getAccountName(), "false");
                    } else {
                        saveSetting(this.appContext, "com.qihoo.sdk.setdefault", "zfbdk" + LoginCookieUtils.getAccountName(), "true");
                    }
                }
                return result;
            }
        }
        return null;
    }

    public static class ZfbdkStatusResult {
        private String accountId;
        private String errorMsg;
        private String signUrl;
        private String token;
        private int errorCode = -1;

        public String getSignUrl() {
            return this.signUrl;
        }

        public String getToken() {
            return this.token;
        }

        public String getAccountId() {
            return this.accountId;
        }

        public boolean isSuccess() {
            return this.errorCode == 0;
        }

        public int getErrorCode() {
            return this.errorCode;
        }
    }

    /**
     * Skips writing when value is empty or context is null. commit writes the change
     * synchronously.
     */
    public static final void saveSetting(Context context, String prefsName, String key, String value) {
        if (TextUtils.isEmpty(value) || context == null) {
            return;
        }
        context.getSharedPreferences(prefsName, 0).edit().putString(key, value).commit();
    }

    @Override
    protected boolean shouldRetry() {
        return true;
    }
}
