/*
 * Builds the app section of an ad request as a JSON object; each setter stores its value in a
 * field and puts the same value into the object under a fixed key.
 */
package com.ij.f.d.data.request;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 应用信息
 */
public final class AppInfo extends JSONObject {
    /**
     * App ID
     */
    private String appId;
    /**
     * App名称
     */
    private String appName;
    /**
     * App 包名;type=string
     */
    private String packageName;
    /**
     * App 版本号;type=string
     */
    private String appVersion;

    private void setAppName(String appName) throws JSONException {
        this.appName = appName;
        // Keys differ from the fields: "name" here and "version" below. A null value is written as
        // JSON null, so the key still appears.
        put("name", appName == null ? NULL : appName);
    }

    private void setAppVersion(String appVersion) throws JSONException {
        this.appVersion = appVersion;
        put("version", appVersion == null ? NULL : appVersion);
    }

    public final void setAppId(String appId) throws JSONException {
        this.appId = appId;
        // No NULL substitution here: org.json's put removes the key when the value is null, so a
        // null id leaves no appId entry.
        put("appId", appId);
    }

    public final void setPackageName(String packageName) throws JSONException {
        this.packageName = packageName;
        put("packageName", packageName == null ? NULL : packageName);
    }
}
