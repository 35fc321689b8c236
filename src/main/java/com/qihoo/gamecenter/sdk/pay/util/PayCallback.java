package com.qihoo.gamecenter.sdk.pay.util;

/** Receives the Q-coin password and recharge results (65312 set password, 65313/65314 recharge). */
public interface PayCallback {
    void onResult(int code, Object data, int state);

    void onPayResult(int code, Object data, String tradeId);
}
