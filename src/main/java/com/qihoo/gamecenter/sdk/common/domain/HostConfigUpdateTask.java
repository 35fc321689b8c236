/*
 * Fetches the remote host table and turns it into the JSON that DomainHostManager stores.
 * buildParams sends the app key plus a signature. parseContent hands the server JSON to
 * parseConfig. When error_code is 0, parseConfig rebuilds the "dns" object with four carrier keys
 * under each domain and puts the resulting string in a HostConfigResult. The "channel" and
 * "no_pwd_pay" arrays from the same response are also written to their own preferences.
 */
package com.qihoo.gamecenter.sdk.common.domain;

import android.content.Context;
import android.text.TextUtils;

import com.qihoo.gamecenter.sdk.common.task.HttpRequestTask;
import com.qihoo.gamecenter.sdk.common.util.AppInfo;
import com.qihoo.gamecenter.sdk.common.util.CommonLog;
import com.qihoo.gamecenter.sdk.common.util.PrefUtils;

import java.util.Iterator;
import java.util.Map;
import java.util.TreeMap;

import org.json.JSONArray;
import org.json.JSONObject;

public class HostConfigUpdateTask extends HttpRequestTask {

    /**
     * Holds the application context used for the preference writes in parseConfig.
     */
    private Context appContext;

    public HostConfigUpdateTask(Context context, Callback2 callback) {
        super(context, callback, true);
        this.appContext = context.getApplicationContext();
    }

    @Override
    protected Map buildParams(Context context, String... params) {
        // A TreeMap keeps the keys sorted, so addSign sees the parameters in key order.
        Map requestParams = new TreeMap();
        requestParams.put("app_key", AppInfo.getAppKey(context));
        AppInfo.addSign(requestParams, AppInfo.getAppSecret(context));
        return requestParams;
    }

    @Override
    protected String getUrl() {
        return "https://pay.mg.example/mobile/misc_config.json";
    }

    @Override
    protected String buildUrl(Context context, String... params) {
        return null;
    }

    @Override
    protected Object parseContent(JSONObject content) {
        return parseConfig(content);
    }

    /**
     * Returns a result even for null input, without setting an error code or content. A missing
     * error_code reads as -1.
     */
    protected HostConfigResult parseConfig(JSONObject jsonObject) {
        JSONObject ipsForDomain;
        int errorCnt;

        CommonLog.debug("DomainHostConfigUpdateTask", "server res: ", jsonObject);
        HostConfigResult result = new HostConfigResult();
        if (jsonObject != null) {
            try {
                errorCnt = jsonObject.optInt("error_code", -1);
                result.setErrorCode(errorCnt);
                if (errorCnt == 0) {
                    // A missing "dns" object throws here. The catch logs it, and the result keeps
                    // error code 0 but never gets content.
                    ipsForDomain = jsonObject.getJSONObject("dns");
                    JSONObject domainObjAll = new JSONObject();
                    Iterator<String> domainKeys = ipsForDomain.keys();
                    while (domainKeys.hasNext()) {
                        String domain = domainKeys.next();
                        if (!TextUtils.isEmpty(domain)) {
                            JSONObject domainIpsInfoNew = ipsForDomain.getJSONObject(domain);
                            JSONObject domainIpsObjNew = new JSONObject();

                            JSONArray mobileNew = domainIpsInfoNew.optJSONArray("1");
                            JSONArray unicomNew = domainIpsInfoNew.optJSONArray("2");
                            JSONArray telecomNew = domainIpsInfoNew.optJSONArray("3");
                            JSONArray otherNew = domainIpsInfoNew.optJSONArray("4");

                            // missing carrier lists are stored as the string "[]"
                            domainIpsObjNew.put("1", mobileNew == null ? "[]": mobileNew);
                            domainIpsObjNew.put("2", unicomNew == null ? "[]": unicomNew);
                            domainIpsObjNew.put("3", telecomNew == null ? "[]": telecomNew);
                            domainIpsObjNew.put("4", otherNew == null ? "[]": otherNew);

                            domainObjAll.put(domain, domainIpsObjNew);
                        }
                    }
                    // The stored form maps each domain to keys "1" to "4", the layout
                    // DomainHosts.setFromJson reads. A "[]" string placeholder is not a JSONArray
                    // there, so that carrier gets an empty slice.
                    result.setContent(domainObjAll.toString());
                    JSONArray channels = jsonObject.optJSONArray("channel");
                    // The channel list is written only when the array is non-empty, so an empty or
                    // absent array keeps the earlier value.
                    if (channels != null && channels.length() > 0) {
                        PrefUtils.putString(appContext, "channels", channels.toString(), "coolcloud_config");
                    }
                    JSONArray noPwdPays = jsonObject.optJSONArray("no_pwd_pay");
                    // When "no_pwd_pay" is absent, or writing it throws, the saved list is reset
                    // to "[]" through saveString rather than putString.
                    if (noPwdPays!=null){
                        try {
                            PrefUtils.putString(appContext, "no_pwd_pay_array", noPwdPays.toString(), "Pay_config");
                        }catch (Exception e){
                            e.printStackTrace();
                            PrefUtils.saveString(appContext, "no_pwd_pay_array", "[]");
                        }
                    }else{
                        PrefUtils.saveString(appContext, "no_pwd_pay_array", "[]");
                    }
                }
            }catch (Throwable e){
                    CommonLog.error("DomainHostConfigUpdateTask", e);
            }
        }
        return result;
    }
}
