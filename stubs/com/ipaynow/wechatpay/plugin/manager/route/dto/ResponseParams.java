package com.ipaynow.wechatpay.plugin.manager.route.dto;

/** The ipaynow WeChat pay plugin's result: respCode "00" paid, "01" failed, "02" cancelled. */
public class ResponseParams {
    public String respCode;
    public String errorCode;
    public String respMsg;
}
