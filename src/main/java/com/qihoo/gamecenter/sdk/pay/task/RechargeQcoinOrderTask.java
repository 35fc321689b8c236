/*
 * Starts an order through the QcoinUtil library and turns the library's broadcast reply into a
 * PayCallback result. startCreateOrder reads cookies and order fields from the Intent. It
 * registers a receiver on the package name plus mg_is_caller and passes the same suffix to
 * createOrderProcess, so the reply arrives at that receiver. The receiver handles one broadcast
 * and then unregisters itself.
 */
package com.qihoo.gamecenter.sdk.pay.task;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.text.TextUtils;

import com.qihoo.gamecenter.sdk.common.SDKVersion;
import com.qihoo.gamecenter.sdk.common.util.AppInfo;
import com.qihoo.gamecenter.sdk.common.util.ToastUtil;
import com.qihoo.gamecenter.sdk.common.validate.CurrentUser;
import com.qihoo.gamecenter.sdk.pay.util.PayCallback;
import com.qihoo.gamecenter.sdk.pay.util.PayLog;
import com.zentero.qcoinpay.QcoinUtil;

public class RechargeQcoinOrderTask {
    private PayCallback callback;
    private Activity context;
    private Intent intent;
    private String qCookie;
    private PayResultReceiver resultReceiver;
    private String tCookie;

    /**
     * The context must be an Activity. It is cast here and later used to show toasts, register
     * receivers and start activities.
     */
    public RechargeQcoinOrderTask(Context context, Intent intent) {
        this.context = (Activity) context;
        this.intent = intent;
        // Points the library at a resource file whose name carries the SDK version code.
        QcoinUtil.setResFullPath("360sdk_res/res_" + SDKVersion.SDK_NEW_VERSION_CODE + "_7.dat");
    }

    public void startCreateOrder() {
        String[] cookies = CurrentUser.getCookies();
        // Without cookies no order is started, and the user only sees a toast.
        if (cookies == null) {
            PayLog.debug("GetRechargeQcoinOrderTask", "qtCookies is null");
            ToastUtil.showToast(this.context, "信息获取失败");
            return;
        }
        // Each cookie has its first two characters dropped. An empty cookie leaves its field null.
        if (!TextUtils.isEmpty(cookies[0])) {
            this.qCookie = cookies[0].substring(2);
        }
        if (!TextUtils.isEmpty(cookies[1])) {
            this.tCookie = cookies[1].substring(2);
        }
        String userId = this.intent.getStringExtra("qihoo_user_id");
        String amount = this.intent.getStringExtra("amount");
        String appExt2 = this.intent.getStringExtra("app_ext_2");
        // The receiver is registered before createOrderProcess runs, so it already exists when the
        // reply broadcast is sent.
        registerResultReceiver("mg_is_caller");
        QcoinUtil.createOrderProcess(this.context, formatAmount(amount), appExt2, "", "", userId, this.qCookie, this.tCookie, "mg_is_caller", "正在提交支付信息，请不要退出...");
    }

    // Converts the amount given in hundredths into a decimal string
    private String formatAmount(String amount) {
        // The amount is rounded before dividing: a parsed 1234 gives 12.34, and 1234.6 rounds to
        // 1235 and gives 12.35.
        return String.valueOf(Math.round(AppInfo.parseNumber(amount)) / 100.0d);
    }

    public void setCallback(PayCallback payCallback) {
        this.callback = payCallback;
    }

    private void registerResultReceiver(String actionSuffix) {
        // Registers at most once, so a receiver already held is reused. A failed registration
        // resets the field to null so a later call can try again.
        if (this.resultReceiver == null) {
            try {
                IntentFilter intentFilter = new IntentFilter(this.context.getPackageName() + actionSuffix);
                this.resultReceiver = new PayResultReceiver();
                this.context.registerReceiver(this.resultReceiver, intentFilter);
            } catch (Exception e) {
                e.printStackTrace();
                this.resultReceiver = null;
            }
        }
    }

    /**
     * The field is cleared only when unregistering succeeds.
     */
    private void unregisterResultReceiver() {
        PayResultReceiver payResultReceiver = this.resultReceiver;
        if (payResultReceiver != null) {
            try {
                this.context.unregisterReceiver(payResultReceiver);
                this.resultReceiver = null;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    private class PayResultReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            Bundle extras = intent.getExtras();
            String pcErrorCode = extras.getString("pc_error_code");
            String ucErrorCode = extras.getString("uc_error_code");
            String errorMsg = extras.getString("error_msg");
            PayLog.info("GetRechargeQcoinOrderTask", "SetResultReceiver mPCErrorCode " + pcErrorCode);
            PayLog.info("GetRechargeQcoinOrderTask", "SetResultReceiver mUCErrorCode " + ucErrorCode);
            PayLog.info("GetRechargeQcoinOrderTask", "SetResultReceiver mErrorMsg " + errorMsg);
            // Error code 1008 opens the SDK container activity with its own action code instead of
            // reporting a pay result. No callback is made in this case.
            if ("1008".equals(pcErrorCode)) {
                Intent containerIntent = new Intent();
                containerIntent.putExtra("action_code", 4009911);
                containerIntent.setFlags(536870912);
                containerIntent.setClassName(RechargeQcoinOrderTask.this.context, "com.qihoo.gamecenter.sdk.activity.ContainerActivity");
                RechargeQcoinOrderTask.this.context.startActivity(containerIntent);
                RechargeQcoinOrderTask.this.unregisterResultReceiver();
                return;
            }
            int createOrderState = extras.getInt("create_order_state");
            String tradeId = extras.getString("qcoin_trade_id");
            PayLog.debug("GetRechargeQcoinOrderTask", "createorderState:" + createOrderState);
            // State 0 produces no callback. Any other state reports 65313 when the state is 1100
            // and 65314 otherwise, passing the trade id and a null message.
            if (createOrderState != 0) {
                int keyCode = 65314;
                if (createOrderState == 1100) {
                    keyCode = 65313;
                }
                PayLog.debug("GetRechargeQcoinOrderTask", "tradeID:" + tradeId);
                PayLog.debug("GetRechargeQcoinOrderTask", "keyCode:" + keyCode);
                if (RechargeQcoinOrderTask.this.callback != null) {
                    RechargeQcoinOrderTask.this.callback.onPayResult(keyCode, null, tradeId);
                }
            }
            // Unregistering here means only the first reply is handled.
            RechargeQcoinOrderTask.this.unregisterResultReceiver();
        }
    }
}
