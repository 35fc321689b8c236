package com.qihoo.gamecenter.sdk.common.https.request;

import java.util.Map;

/**
 * Web请求钩子抽象类，可在联网前处理Header或者Param，
 * 或者在联网返回后处理数据
 */
public abstract class RequestHook {

    /**
     * 处理Header，默认原样返回
     */
    public Map processHeaders(Map headers) {
        // do nothing, you can override and add other headers
        return headers;
    }

    /**
     * 处理Param，默认原样返回
     */
    public Map processParams(Map params) {
        // do nothing, you can override and add other params
        return params;
    }

    /**
     * 响应包解析回调
     */
    public abstract void onResponse(ApiResponse response);

    /**
     * reset something else, does nothing by default.
     */
    public void reset() {
    }
}
