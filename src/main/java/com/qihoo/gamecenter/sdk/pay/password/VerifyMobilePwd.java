/*
 * Verifies an entered mobile payment password asynchronously through QcoinUtil. verifyPayPassword
 * reads "pay_pwd" and "qihoo_user_id" from the intent and cookies from CurrentUser, calls onStart,
 * then fires the request. responseHandler turns the outcome into PayListener statuses: the token
 * on success, dedicated statuses for known error codes, and LOCERROR for network and other
 * failures.
 */
package com.qihoo.gamecenter.sdk.pay.password;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.qihoo.gamecenter.sdk.common.util.ToastUtil;
import com.qihoo.gamecenter.sdk.common.validate.CurrentUser;
import com.qihoo.gamecenter.sdk.pay.PayApi;
import com.qihoo.gamecenter.sdk.pay.util.PayLog;
import com.zentero.qcoinpay.QcoinBaseResponseHandler;
import com.zentero.qcoinpay.QcoinUtil;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

public class VerifyMobilePwd {
    private Context context;
    private Intent intent;
    private String payPwd;
    /**
     * Replaced on each verifyPayPassword call; the shared handler reports to whichever listener
     * was set last.
     */
    private PayApi.PayListener callback;
    private String qtCookieValue;
    private String qtCookieSecret;
    private QcoinBaseResponseHandler responseHandler = new QcoinBaseResponseHandler() {
        @Override
        public void onSuccess(Header[] headers, Object rawJsonObject) {
            // Casts the raw object to JSONObject before handing it to the superclass.
            super.onSuccess(headers, (JSONObject) rawJsonObject);
        }

        @Override
        public void onSuccessed(JSONObject jsonRes) {
            // A missing "token" throws a JSONException that is only printed, so the listener gets
            // no final status for that response.
            JSONObject json = null;
            try {
                json = jsonRes;
                String token = json.getString("token");
                PayLog.debug("VerifyMobilePwd", "token:" + token);
                callback.onPayStatus(PayApi.PayStatus.VERIFY_MOBILE_PAY_PWD_SUCCESS, null, token);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        @Override
        public void onNetWorkError(int responseCode, String rawJsonResponse) {
            ToastUtil.showToast(context, "网络环境不通");
            callback.onPayStatus(PayApi.PayStatus.LOCERROR, null, rawJsonResponse);
        }

        @Override
        public void onFailed(String pcErrorCode, String ucErrorCode, String errorMsg) {
            // Error codes map to their own statuses, e.g. "1008" becomes QT_INVALID. For 1011 and
            // 2506 the listener has had onStart but receives no closing status.
            if ("1008".equals(pcErrorCode)) {
                callback.onPayStatus(PayApi.PayStatus.QT_INVALID, null, errorMsg);
            } else if ("2537".equals(pcErrorCode)) { // 未设置手机支付密码
                callback.onPayStatus(PayApi.PayStatus.NO_MOBILE_PAY_PWD, null, errorMsg);
            } else if ("2545".equals(pcErrorCode)) { // 手机支付密码错误
                callback.onPayStatus(PayApi.PayStatus.MOBILE_PAY_PWD_ERROR, null, errorMsg);
            } else if ("2544".equals(pcErrorCode)) { // 手机支付密码锁住
                callback.onPayStatus(PayApi.PayStatus.MOBILE_PAY_PWD_ERROR_LOCK, null, errorMsg);
            } else if ("1011".equals(pcErrorCode) || "2506".equals(pcErrorCode)) {
                // 这两个错误码不回调
            } else {
                callback.onPayStatus(PayApi.PayStatus.LOCERROR, null, errorMsg);
            }
        }
    };

    public VerifyMobilePwd(Context context) {
        this.context = context;
    }

    public void verifyPayPassword(Intent intent, PayApi.PayListener callback) {
        this.intent = intent;
        this.callback = callback;
        // These early returns all happen before onStart, so the listener hears nothing when the
        // intent, password or qid is missing.
        if (this.intent == null) {
            PayLog.warn("VerifyMobilePwd", "Intent is null!");
            return;
        }
        payPwd = this.intent.getStringExtra("pay_pwd");
        if (TextUtils.isEmpty(payPwd)) {
            PayLog.warn("VerifyMobilePwd", "payPwd is null!");
            return;
        }
        String qid = intent.getStringExtra("qihoo_user_id");
        if (TextUtils.isEmpty(qid)) {
            PayLog.warn("VerifyMobilePwd", "Qid is null!");
            return;
        }
        String[] qtCookies = CurrentUser.getCookies();
        // Drops the first two characters of each non-empty cookie, the same way SetPayPassWord
        // does.
        if (!TextUtils.isEmpty(qtCookies[0])) {
            qtCookieValue = qtCookies[0].substring(2);
        }
        if (!TextUtils.isEmpty(qtCookies[1])) {
            qtCookieSecret = qtCookies[1].substring(2);
        }
        // onStart fires just before the request goes out; every later status comes from
        // responseHandler.
        this.callback.onStart();
        QcoinUtil.verifyQCoinMobilePwdAsync(context, responseHandler, payPwd, qid, qtCookieValue, qtCookieSecret);

    }
}
