/*
 * Describes one installed app as a JSON object; each setter stores the field and puts the value at
 * once, writing JSON null rather than dropping the key when the value is null.
 */
package com.ij.f.d.data.request;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 已安装应用的信息
 */
public final class AppPackageInfo extends JSONObject {
    /**
     * 应用名称
     */
    private String appName;
    /**
     * 包名
     */
    private String packageName;
    /**
     * 版本号
     */
    private String appVersion;

    private void setAppName(String appName) throws JSONException {
        this.appName = appName;
        put("appName", appName == null ? NULL : appName);
    }

    private void setPkgName(String pkgName) throws JSONException {
        packageName = pkgName;
        // The key is "pkgName" though the field is packageName.
        put("pkgName", pkgName == null ? NULL : pkgName);
    }

    private void setAppVersion(String appVersion) throws JSONException {
        this.appVersion = appVersion;
        put("appVersion", appVersion == null ? NULL : appVersion);
    }
}
