/*
 * Holds one fixed message per ErrorType, for display to users, in a map filled by a static
 * initializer when the class loads. getErrorMessage looks up the text for an enum constant.
 */
package com.qihoo.gamecenter.sdk.common.domain;

import java.util.HashMap;

public final class HttpErrorMessages {
    /**
     * Raw map from ErrorType to String. Only the static block writes to it, so after class loading
     * it is only read.
     */
    private static final HashMap ERROR_MESSAGES = new HashMap();

    public static enum ErrorType {
        http_time_out, http_time_out_response, http_illegal_args, http_io_exception,
        http_req_success, http_req_fail, http_ssl_exception, http_apn_wap_tips,
        http_server_error, http_no_network, http_ssl_peer
    }

    static {
        ERROR_MESSAGES.put(ErrorType.http_time_out, "请求超时，请稍后再试...");
        ERROR_MESSAGES.put(ErrorType.http_time_out_response, "响应超时，请稍后再试...");
        ERROR_MESSAGES.put(ErrorType.http_illegal_args, "错误的请求参数...");
        ERROR_MESSAGES.put(ErrorType.http_io_exception, "网络请求异常，请稍后再试...");
        ERROR_MESSAGES.put(ErrorType.http_req_success, "请求成功");
        ERROR_MESSAGES.put(ErrorType.http_req_fail, "不可预料的请求结果");
        ERROR_MESSAGES.put(ErrorType.http_ssl_exception, "ssl exception 连接服务器失败，请正确设置手机日期或稍后重试");
        ERROR_MESSAGES.put(ErrorType.http_apn_wap_tips, "wap接入点异常，请切换网络至net接入点");
        ERROR_MESSAGES.put(ErrorType.http_server_error, "服务器处理请求异常");
        ERROR_MESSAGES.put(ErrorType.http_no_network, "网络已断开");
        ERROR_MESSAGES.put(ErrorType.http_ssl_peer, "ssl peer-安全证书校验未通过，或连接服务器失败");
    }

    /**
     * Each of the eleven constants has an entry, so any non-null constant gets its text. A null
     * argument makes HashMap.get return null.
     */
    public static String getErrorMessage(ErrorType type) {
        return (String) ERROR_MESSAGES.get(type);
    }
}
