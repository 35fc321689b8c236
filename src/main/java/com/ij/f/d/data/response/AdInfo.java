/*
 * Holds the conversion targets of an ad (an H5 page, an app download and a deeplink address),
 * parsed from capitalized JSON keys.
 */
package com.ij.f.d.data.response;

import org.json.JSONObject;

/**
 * 转化信息
 */
public final class AdInfo {
    /**
     * h5地址，类型为%string%
     */
    public String h5Url;

    /**
     * 下载包地址，类型为%string%
     */
    public String appDownloadUrl;

    /**
     * deeplink地址，类型为%string%
     */
    public String deeplinkUrl;

    public AdInfo(JSONObject jsonObject) {
        // With a null object all three stay null; with a missing key optString gives an empty
        // string, so callers should check for both.
        if (jsonObject != null) {
            h5Url = jsonObject.optString("H5Url");
            appDownloadUrl = jsonObject.optString("AppDownloadUrl");
            deeplinkUrl = jsonObject.optString("DeeplinkUrl");
        }
    }

    private String getH5Url() {
        return h5Url;
    }

    private String getAppDownloadUrl() {
        return appDownloadUrl;
    }

    private String getDeeplinkUrl() {
        return deeplinkUrl;
    }
}
