package com.qihoo.gamecenter.sdk.pay;

/** What a pay channel reports to the pay screen that started it. */
public class PayApi {
    public enum PayStatus {
        SUCCESS, FAILURE, ONGOING, LOCERROR, ORDER_FAILURE, TOKEN_INVALID, QT_INVALID,
        VERIFY_MOBILE_PAY_PWD_SUCCESS, NO_MOBILE_PAY_PWD, MOBILE_PAY_PWD_ERROR, MOBILE_PAY_PWD_ERROR_LOCK
    }

    public interface PayListener {
        void onPayResult(PayStatus status, String orderId, String message);

        void onPayStatus(PayStatus status, String orderId, String message);

        void onProgress(boolean show, String message);

        void onOrderResponse(boolean done, Object result);

        void onSignStarted(String orderId, boolean started, String message);

        void onStart();
    }
}
