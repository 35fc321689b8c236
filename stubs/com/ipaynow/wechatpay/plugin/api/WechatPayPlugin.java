package com.ipaynow.wechatpay.plugin.api;

import android.app.Activity;

import com.ipaynow.wechatpay.plugin.manager.route.dto.ResponseParams;
import com.ipaynow.wechatpay.plugin.manager.route.impl.ReceivePayResult;

/**
 * Stand-in for the ipaynow WeChat pay plugin (a billing service, not rebuilt). Every payment
 * answers unpaid: cancelled ("02"). Only a test may set {@link #respCode} to "00" (paid).
 */
public class WechatPayPlugin {
    private static final WechatPayPlugin INSTANCE = new WechatPayPlugin();
    public static String respCode = "02";
    /** The params of the last payment. */
    public static String lastParams;
    private ReceivePayResult receiver;

    public static WechatPayPlugin getInstance() {
        return INSTANCE;
    }

    public WechatPayPlugin init(Activity activity) {
        return this;
    }

    public WechatPayPlugin setCallResultReceiver(ReceivePayResult receiver) {
        this.receiver = receiver;
        return this;
    }

    public void pay(String params) {
        lastParams = params;
        ResponseParams result = new ResponseParams();
        result.respCode = respCode;
        result.respMsg = "00".equals(respCode) ? "paid" : "cancelled";
        receiver.onIpaynowTransResult(result);
    }
}
