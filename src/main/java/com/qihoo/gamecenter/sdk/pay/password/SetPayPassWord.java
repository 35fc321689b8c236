/*
 * Starts the QcoinUtil mobile payment-password setup for the current user and waits for the result
 * on a BroadcastReceiver. The receiver listens on the package name plus "mg_is_caller".
 * setPayPassword extracts cookie values, checks login and network, registers the receiver, then
 * launches the flow. The receiver records a successful set in PayConfig and preferences, toasts
 * failure states, unregisters itself and reports to the optional PayCallback. setCallback must be
 * called before the result arrives for the caller to hear about it.
 */
package com.qihoo.gamecenter.sdk.pay.password;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.text.TextUtils;

import com.qihoo.gamecenter.sdk.common.util.NetworkTools;
import com.qihoo.gamecenter.sdk.common.util.PrefUtils;
import com.qihoo.gamecenter.sdk.common.util.ToastUtil;
import com.qihoo.gamecenter.sdk.common.validate.CurrentUser;
import com.qihoo.gamecenter.sdk.pay.config.PayConfig;
import com.qihoo.gamecenter.sdk.pay.util.PayCallback;
import com.qihoo.gamecenter.sdk.pay.util.PayLog;
import com.zentero.qcoinpay.QcoinUtil;

public class SetPayPassWord {

    /**
     * The constructor casts the context, so it must be an Activity. It is used for toasts,
     * receiver registration and starting activities.
     */
    private Activity activity;
    private PayCallback callback;
    /**
     * Non-null while a result is awaited. registerReceiver skips registration when it is set, so
     * repeated calls do not register twice.
     */
    private SetResultReceiver receiver;
    /**
     * Cookie strings with their first two characters dropped, e.g. "Q=abc" becomes "abc". They
     * stay as before if the cookie entry is empty.
     */
    private String qtCookieValue;
    private String qtCookieSecret;

    public SetPayPassWord(Context context) {
        this.activity = (Activity) context;
    }

    public void setPayPassword(boolean isPidBt) {
        String[] qtCookies = CurrentUser.getCookies();
        if (qtCookies == null) {
            PayLog.debug("SetPayPassWord", "qtCookies is null");
            ToastUtil.showToast(activity, "信息获取失败");
            return;
        }
        if (!TextUtils.isEmpty(qtCookies[0])) {
            qtCookieValue = qtCookies[0].substring(2);
        }
        if (!TextUtils.isEmpty(qtCookies[1])) {
            qtCookieSecret = qtCookies[1].substring(2);
        }
        String userId = CurrentUser.getUserId();
        if (TextUtils.isEmpty(userId)) {
            ToastUtil.showToast(activity, "用户未登录");
            return;
        }

        if (NetworkTools.isNetworkConnected(activity)) {
            registerReceiver();
            // The receiver is registered before the flow launches. The same "mg_is_caller" tag
            // passed here is also the suffix of the receiver's filter action.
            QcoinUtil.setMobilePwd(activity, userId, qtCookieValue, qtCookieSecret, isPidBt, "mg_is_caller", "");
        } else {
            ToastUtil.showToast(activity, "网络环境不通");
            if (callback != null) {
                // The offline path reports 0 as the last value, while the receiver reports 1 after
                // a result.
                callback.onResult(65312, null, 0);
            }
        }
    }

    public void setCallback(PayCallback callback) {
        this.callback = callback;
    }

    private void registerReceiver() {
        if (receiver == null) {
            try {
                IntentFilter intentFilter = new IntentFilter(activity.getPackageName() + "mg_is_caller");
                receiver = new SetResultReceiver();
                activity.registerReceiver(receiver, intentFilter);
            } catch (Exception e) {
                e.printStackTrace();
                // On failure the field is reset to null, so a later call tries to register again.
                receiver = null;
            }
        }
    }

    private void unregisterReceiver() {
        if (receiver != null) {
            try {
                activity.unregisterReceiver(receiver);
                // Cleared only after a successful unregister. If unregistering throws, the field
                // stays set and registerReceiver will not register a fresh one.
                receiver = null;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    private class SetResultReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            Bundle bundle = intent.getExtras();
            String mPCErrorCode = bundle.getString("pc_error_code");
            String mUCErrorCode = bundle.getString("uc_error_code");
            String mErrorMsg = bundle.getString("error_msg");
            PayLog.warn("SetPayPassWord", "SetResultReceiver mPCErrorCode " + mPCErrorCode);
            PayLog.warn("SetPayPassWord", "SetResultReceiver mUCErrorCode " + mUCErrorCode);
            PayLog.warn("SetPayPassWord", "SetResultReceiver mErrorMsg " + mErrorMsg);

            // pc_error_code "1008" opens ContainerActivity with action_code 4009911. It then ends
            // the flow without calling the callback.
            if ("1008".equals(mPCErrorCode)) {
                Intent payIntent = new Intent();
                payIntent.putExtra("action_code", 4009911);
                payIntent.setFlags(536870912);
                payIntent.setClassName(activity, "com.qihoo.gamecenter.sdk.activity.ContainerActivity");
                activity.startActivity(payIntent);
                unregisterReceiver();
                return;
            }
            int setState = bundle.getInt("set_state");
            int manState = bundle.getInt("man_state");
            PayLog.debug("SetPayPassWord", "SetPayPawd onReceive-setState:" + setState);
            switch (setState) {
                // 300 is the only state that changes stored config: it marks the mobile password
                // as set and turns "pay_pwd_switch" on.
                case 300:
                    PayConfig.setHasMobilePwd(1);
                    PrefUtils.putInt(context, "pay_pwd_switch", 1);
                    break;
                case 400:
                    break;
                case 500:
                    ToastUtil.showToast(activity, "设置密码失败");
                    break;
                case 600:
                    ToastUtil.showToast(activity, "重置密码失败");
                    break;
                case 0:
                    // 暂无操作，回调支付
                    break;
                default:
                    ToastUtil.showToast(activity, "未知情况");
            }
            // manState values 700, 800 and 0 pass silently. Any other value toasts, so one result
            // can show two toasts.
            switch (manState) {
                case 700:
                case 800:
                case 0:
                    // 暂无操作，回调支付
                    break;
                default:
                    ToastUtil.showToast(activity, "未知情况");
                    break;
            }
            PayLog.debug("SetPayPassWord", "PreferenceConsts.PAY_PWD_SWITCH:" + PrefUtils.getInt(activity, "pay_pwd_switch"));
            unregisterReceiver();
            // Every result except the 1008 case reaches the callback with 1, whether or not the
            // password was set.
            if (callback != null) {
                callback.onResult(65312, null, 1);
            }
        }
    }
}
