/*
 * Reports failed login-plugin API calls to a statistics endpoint, and saves login and registration
 * timings through ConfigUtils. sendApiErrorStat gathers the SDK version, the app key, a hashed
 * device id, the error code, a timestamp and a shortened API name from getApiName, then posts the
 * response body from a new thread. getApiName reduces account API URLs to a method name recovered
 * from an encrypted "parad" query value, and other URLs to the part before "?". It then
 * URL-encodes the result.
 */
package com.qihoo.gamecenter.sdk.login.plugin.helper;

import android.content.Context;
import android.text.TextUtils;

import com.qihoo.gamecenter.sdk.common.keys.KeyProvider;
import com.qihoo.gamecenter.sdk.common.util.AppInfo;
import com.qihoo.gamecenter.sdk.common.util.EncryptUtil;
import com.qihoo.gamecenter.sdk.common.util.HashUtil;
import com.qihoo.gamecenter.sdk.login.plugin.http.HttpServerAgentWrap;

import java.net.URLEncoder;
import java.util.ArrayList;

import org.apache.http.NameValuePair;

public class LoginStatUtils {
    public static void sendApiErrorStat(final Context context, final String errcode, final String url,
                                        final String content, final boolean isSetPwdAction) {
        LoginLog.logInfo("Plugin.LoginStatUtils", "sendApiErrorStat entry! errcode = ", errcode,
                            " url = ", url, " content = ", content);
        // An empty URL returns before any thread starts, so getApiName's empty-URL branch is never
        // reached from here.
        if (TextUtils.isEmpty(url)) {
            return;
        }
        // Each call starts a new thread, so the network request never blocks the caller; nothing
        // waits for it, and the result is only logged.
        new Thread(new Runnable() {
            @Override
            public void run() {
                String sdkver = CryptoUtils.getSdkVersion();
                String appid = AppInfo.getAppKey(context);
                // The device id is hashed before it goes into the query string.
                String mid = HashUtil.hash(CryptoUtils.getImei(context));
                long t = System.currentTimeMillis();
                String api = LoginStatUtils.getApiName(url, isSetPwdAction);
                String sdkver_param = "sdkver=" + sdkver;
                String appid_param = "appid=" + appid;
                String errcode_param = "errcode=" + errcode;
                String api_param = "api=" + api;
                String mid_param = "mid=" + mid;
                String t_param = "t=" + String.valueOf(t);
                String actionUrl = "http://stats.gamecenter.example/gamecenter/failedreport?"
                        + sdkver_param + "&" + appid_param + "&" + errcode_param
                        + "&" + api_param + "&" + mid_param + "&" + t_param;
                LoginLog.logInfo("Plugin.LoginStatUtils", "url = ", actionUrl);
                // A null body is sent as an empty "content" value.
                String body = content;
                if (body == null) {
                    body = "";
                }
                ArrayList<NameValuePair> params = new ArrayList<>();
                params.add(new ParamPair("content", body));
                String res = HttpServerAgentWrap.requestUrlListDefault(context, params, actionUrl);
                LoginLog.logInfo("Plugin.LoginStatUtils", "res = ", res);
            }
        }).start();
    }

    public static String getApiName(String url, boolean isSetPwdAction) {
        LoginLog.logInfo("Plugin.LoginStatUtils", "extractApiFromUrl Entry! url = ", url);
        String res = url;
        if (TextUtils.isEmpty(url)) {
            if (isSetPwdAction) {
                res = "zhushouservicelogin";
            } else {
                res = "";
            }
        } else if (url.startsWith("https://account.example/api.php?")) {
            String method = extractMethodFromUrl(url);
            if (!TextUtils.isEmpty(method)) {
                res = "http://login.account.example/intf.php?method=" + method;
                if (isSetPwdAction) {
                    res = res + "&type=" + "zhushouservicelogin";
                }
            }
        } else {
            int idx = url.indexOf("?");
            if (idx > 0) {
                res = url.substring(0, idx);
            } else {
                res = url;
            }
        }
        LoginLog.logInfo("Plugin.LoginStatUtils", "extract res = ", res);
        try {
            return URLEncoder.encode(res, "UTF-8");
        } catch (Exception e) {
            // If encoding fails, the unencoded name is returned.
            return res;
        }
    }

    private static String extractMethodFromUrl(String url) {
        // The caller has checked that url starts with this prefix, so the rest is the query
        // string.
        String tmp4Method = url.substring("https://account.example/api.php?".length());
        if (!TextUtils.isEmpty(tmp4Method)) {
            String dataStr = findQueryParam(tmp4Method, "parad");
            if (!TextUtils.isEmpty(dataStr)) {
                // The value is URL-decoded, decrypted with KeyProvider's key, and then searched
                // for "method" as if it were a query string.
                return findQueryParam(EncryptUtil.decryptBase64(EncryptUtil.urlDecode(dataStr), KeyProvider.getKey()), "method");
            }
        }
        return "";
    }

    private static String findQueryParam(String source, String param) {
        // The first matching key wins. Only the text between the first and second '=' is returned,
        // so "k=ab=c" gives "ab", and a missing key gives "".
        for (String each : source.split("&")) {
            if (!TextUtils.isEmpty(each)) {
                String[] tmpItems = each.split("=");
                if (tmpItems != null && tmpItems.length >= 2 && tmpItems[0].equals(param)) {
                    return tmpItems[1];
                }
            }
        }
        return "";
    }

    public static void saveLoginTimeCost(Context ctx, long timeCost) {
        LoginLog.logInfo("Plugin.LoginStatUtils", "saveLoginTimeCost4Stat cost = ", Long.valueOf(timeCost));
        // Only the latest cost is kept, because each call overwrites the same key.
        ConfigUtils.putLong(ctx, "last_login_time_cost", timeCost);
    }

    public static void saveRegisterTimeCost(Context ctx, long timeCost, String type) {
        LoginLog.logInfo("Plugin.LoginStatUtils", "saveRegisterTimeCost4Stat cost = ",
                            Long.valueOf(timeCost), " type = ", type);
        ConfigUtils.putLong(ctx, "last_reg_time_cost", timeCost);
        ConfigUtils.putString(ctx, "last_reg_type", type);
    }

    /**
     * Minimal NameValuePair used for the form body of the error report.
     */
    private static class ParamPair implements NameValuePair {
        private String name;
        private String value;

        ParamPair(String n, String v) {
            this.name = n;
            this.value = v;
        }

        @Override
        public String getName() {
            return this.name;
        }

        @Override
        public String getValue() {
            return this.value;
        }
    }
}
