/*
 * Asks the server to unbind a bound bank card and parses the reply into an UnbindCreditCardResult.
 * buildParams takes four positional arguments (user id, access token, bind id, sub bank code) and
 * returns null if any is empty. It packs the bind id and bank code into quick_info through
 * CreditUtil, signs the map and sends it as the encrypted k and d pair. parseResult returns null
 * unless the reply carries an error_code other than -1.
 */
package com.qihoo.gamecenter.sdk.pay.task;

import android.content.Context;
import android.text.TextUtils;

import com.qihoo.gamecenter.sdk.common.security.KeyProvider;
import com.qihoo.gamecenter.sdk.common.task.HttpRequestTask;
import com.qihoo.gamecenter.sdk.common.util.AppInfo;
import com.qihoo.gamecenter.sdk.common.util.EncryptUtil;
import com.qihoo.gamecenter.sdk.pay.credit.CreditUtil;
import com.qihoo.gamecenter.sdk.pay.util.PayLog;

import java.util.Map;
import java.util.TreeMap;

import org.json.JSONObject;

/**
 * 风控网关 -- 风控绑卡的解绑任务 Task
 */
public class UnbindCreditCardTask extends HttpRequestTask {

    public UnbindCreditCardTask(Context context, Callback2 callback) {
        super(context, callback, true);
    }

    @Override
    protected Map buildParams(Context context, String... params) {
        String qihooId = getArgAt(0, params);
        if (TextUtils.isEmpty(qihooId)) {
            PayLog.error("MMUnbindCreditCardTask", "UnbindCreditCard: qihooId is null!");
            return null;
        }

        String accessToken = getArgAt(1, params);
        if (TextUtils.isEmpty(accessToken)) {
            PayLog.error("MMUnbindCreditCardTask", "UnbindCreditCard: access token is null!");
            return null;
        }

        String bindId = getArgAt(2, params);
        if (TextUtils.isEmpty(bindId)) {
            PayLog.error("MMUnbindCreditCardTask", "UnbindCreditCard: pin bindId is null!");
            return null;
        }

        String subBankCode = getArgAt(3, params);
        if (TextUtils.isEmpty(subBankCode)) {
            PayLog.error("MMUnbindCreditCardTask", "UnbindCreditCard: pin subBankCode is null!");
            return null;
        }


        Map<String, String> requestParams = new TreeMap<String, String>();
        requestParams.put("user_id", qihooId);
        requestParams.put("app_key", AppInfo.getAppKey(context));
        requestParams.put("access_token", accessToken);
        // quick_info is added only when CreditUtil returns a non-empty value; otherwise the signed
        // map holds just user id, app key and access token.
        String quickInfo = CreditUtil.buildCardPhoneParams(context, bindId, subBankCode);
        PayLog.debug("MMUnbindCreditCardTask", "quickInfo=", quickInfo);
        if(!TextUtils.isEmpty(quickInfo)){
            requestParams.put("quick_info", quickInfo);
        }
        String privateKey = AppInfo.getPrivateKey(context);
        // The string returned by signParams is the plaintext encrypted below.
        String sign = AppInfo.signParams(requestParams, privateKey);
        PayLog.debug("MMUnbindCreditCardTask", "params=", String.valueOf(requestParams.keySet()));
        // 是否二代加密
        if (shouldRetry()) {
            // Always taken since shouldRetry returns true. extraParam keeps the generated key, d
            // holds the encrypted signed string and k holds that key encrypted by KeyProvider.
            extraParam = AppInfo.generateKey();
            String data = EncryptUtil.encrypt(sign, extraParam);
            String key = KeyProvider.getInstance().encryptKey(extraParam);

            requestParams = new TreeMap<String, String>();
            requestParams.put("k", key);
            requestParams.put("d", data);
            PayLog.debug("MMUnbindCreditCardTask", getUrl(), "?k=", key, "&d=", data);
        }
        return requestParams;
    }

    @Override
    protected String buildUrl(Context context, String... args) {
        return null;
    }

    @Override
    protected String getUrl() {
        return "https://mgame.example/bankpay/unbind_card.json";
    }

    @Override
    protected Object parseContent(JSONObject jsonContent) {
        return parseResult(jsonContent);
    }

    @Override
    protected boolean shouldRetry() {
        return true;
    }

    protected UnbindCreditCardResult parseResult(JSONObject json) {
        if (json == null) {
            return null;
        }
        // A missing error_code and an explicit -1 both give -1, and both lead to a null return.
        // Any other code yields a result: 0 is a success, and 5 gives a failed result carrying
        // error_msg.
        int errno = json.optInt("error_code", -1);
        // Only error_msg is read for the message, with "" when absent; the error key is not
        // consulted here.
        String error = json.optString("error_msg", "");
        String bindId = json.optString("bind_id");

        if (errno != -1) {
            UnbindCreditCardResult result = new UnbindCreditCardResult();
            result.setErrorCode(errno);
            result.setErrorMsg(error);
            result.setBindId(bindId);
            return result;
        }
        return null;
    }

    /**
     * isSuccess is true only for error code 0; the fields are filled only through the setters that
     * parseResult calls.
     */
    public static class UnbindCreditCardResult {
        private int errorCode;
        private String errorMsg;
        private String bindId;

        public boolean isSuccess() {
            return errorCode == 0;
        }

        public void setErrorCode(int errorCode) {
            this.errorCode = errorCode;
        }

        public void setErrorMsg(String errorMsg) {
            this.errorMsg = errorMsg;
        }

        public void setBindId(String bindId) {
            this.bindId = bindId;
        }
    }
}
