package com.ipaynow.wechatpay.plugin.manager.route.impl;

import com.ipaynow.wechatpay.plugin.manager.route.dto.ResponseParams;

/** Receives the ipaynow WeChat pay plugin's result. */
public interface ReceivePayResult {
    void onIpaynowTransResult(ResponseParams responseParams);
}
