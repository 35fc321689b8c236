package com.qihoo.gamecenter.sdk.pay;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.qihoo.gamecenter.sdk.common.ActivityControlHost;
import com.qihoo.gamecenter.sdk.common.ActivityHost;
import com.qihoo.gamecenter.sdk.common.BaseActivityControl;
import com.qihoo.gamecenter.sdk.common.Dispatcher;
import com.qihoo.gamecenter.sdk.common.IDispatcherCallback;
import com.qihoo.gamecenter.sdk.common.task.CancelableCallback;
import com.qihoo.gamecenter.sdk.pay.alipay.AlipayPayment;
import com.qihoo.gamecenter.sdk.pay.alipay.OrderTask;
import com.qihoo.gamecenter.sdk.pay.alipay.WeixinPay;
import com.qihoo.gamecenter.sdk.pay.channel.QcoinPay;
import com.qihoo.gamecenter.sdk.pay.paytype.PayTypeUtils;
import com.qihoo.gamecenter.sdk.pay.task.OrderParams;
import com.qihoo.gamecenter.sdk.pay.util.AppInstallChecker;
import com.qihoo.gamecenter.sdk.pay.util.PayLog;
import com.qihoo.gamecenter.sdk.pay.view.APayContainer;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The pay functions' dispatcher (function codes with bit 0x400): 1035 pays by Alipay, 1036 by
 * WeChat, with the order the pay intent describes. The result goes to the caller's callback
 * (execute) or to the container activity's callback, which then closes (startOutSDK, where the
 * pay page's control is shown), as JSON
 * {error_code (0 paid, 1 still going, -1 not paid), error_msg, data {order_id, pay_status}}.
 */
public class DispatcherPay implements Dispatcher {
    private static DispatcherPay current;

    private interface Result {
        void send(String json);
    }

    @Override
    public void execute(Context context, int functionCode, Intent intent, final IDispatcherCallback callback) {
        pay((Activity) context, functionCode, intent, new Result() {
            public void send(String json) {
                callback.onFinished(json);
            }
        });
    }

    @Override
    public void startOutSDK(ActivityHost host, int functionCode, Intent intent) {
        final Activity activity = (Activity) host;
        PayApi.PayListener listener = pay(activity, functionCode, intent, new Result() {
            public void send(String json) {
                ((ActivityControlHost) activity).execCallback(json);
                activity.finish();
            }
        });
        ((ActivityControlHost) activity).setActivityControl(new PayPage(host, intent, listener));
    }

    /** Ends the pay in progress: its result is no longer sent. */
    public static void release() {
        current = null;
    }

    private PayApi.PayListener pay(Activity activity, int functionCode, Intent intent, final Result result) {
        current = this;
        String payType = PayTypeUtils.payTypeForCode(functionCode);
        PayLog.debug("DispatcherPay", "function ", functionCode, " pays by ", payType);
        PayApi.PayListener listener = new Listener(result);
        String url = OrderParams.url(activity, intent, payType, null);
        if ("zfb".equals(payType)) {
            new AlipayPayment().pay2(activity, url, listener);
        } else if ("MOBILE_WEIXIN".equals(payType)) {
            new WeixinPay().requestOrderAndPay(activity, url, listener);
        } else {
            result.send(AppInstallChecker.makeCallbackResult(functionCode));
        }
        return listener;
    }

    /**
     * The pay page's control. Back in front after a WeChat pay whose result comes back outside the
     * channel (Pribetra: APayContainer.C, web pay: APayContainer.B), it asks the pay server the
     * order's state and ends the pay with it; the Q-coin screen's result (request 2) ends the Q-coin pay.
     */
    private static class PayPage extends BaseActivityControl {
        private final Activity activity;
        private final Intent intent;
        private final PayApi.PayListener listener;
        private boolean left;

        PayPage(ActivityHost host, Intent intent, PayApi.PayListener listener) {
            super(host);
            this.activity = (Activity) host;
            this.intent = intent;
            this.listener = listener;
        }

        @Override
        public void onPauseControl() {
            left = true;
        }

        @Override
        public void onResumeControl() {
            final String orderId = APayContainer.C != null ? APayContainer.C : APayContainer.B;
            if (!left || orderId == null) {
                return;
            }
            APayContainer.C = null;
            APayContainer.B = null;
            new OrderTask(activity, new CancelableCallback() {
                @Override
                public void onJsonResult(int errno, String msg, JSONObject content) {
                    boolean paid = errno == 0 && content != null && content.optInt("pay_status") == 1;
                    listener.onPayStatus(paid ? PayApi.PayStatus.SUCCESS : PayApi.PayStatus.FAILURE, orderId, paid ? "" : "支付失败");
                }
            }).execute(OrderParams.stateUrl(activity, intent, orderId));
        }

        @Override
        public void onActivityResultControl(int requestCode, int resultCode, Intent data) {
            if (requestCode == 2) {
                QcoinPay.onScreenResult(data);
            }
        }
    }

    private class Listener implements PayApi.PayListener {
        private final Result result;

        Listener(Result result) {
            this.result = result;
        }

        public void onPayResult(PayApi.PayStatus status, String orderId, String message) {
            if (current != DispatcherPay.this) {
                return;
            }
            current = null;
            JSONObject json = new JSONObject();
            try {
                int code = status == PayApi.PayStatus.SUCCESS ? 0 : status == PayApi.PayStatus.ONGOING ? 1 : -1;
                json.put("error_code", code).put("error_msg", message)
                        .put("data", new JSONObject().put("order_id", orderId).put("pay_status", status.name()));
            } catch (JSONException e) {
                PayLog.error("DispatcherPay", e.toString());
            }
            result.send(json.toString());
        }

        public void onPayStatus(PayApi.PayStatus status, String orderId, String message) {
            onPayResult(status, orderId, message);
        }

        public void onProgress(boolean show, String message) {
        }

        public void onOrderResponse(boolean done, Object response) {
        }

        public void onSignStarted(String orderId, boolean started, String message) {
        }

        public void onStart() {
        }
    }
}
