/*
 * Reads each response body as text into both data and body, and derives errno, errmsg and
 * errorCode from its JSON. It also adds a common set of device, app, user and plugin parameters to
 * every request map built by the base class.
 */
package com.qihoo.net.api;

import android.content.Context;
import android.os.Build;
import android.support.annotation.NonNull;
import android.text.TextUtils;

import com.qihoo.net.api.model.ApiResponse;
import com.qihoo.gamecenter.sdk.common.ModuleLauncher;
import com.qihoo.gamecenter.sdk.common.util.AppInfo;
import com.qihoo.gamecenter.sdk.common.validate.CookieManager2;

import java.util.HashMap;

import org.json.JSONObject;

import qihoohttp.okhttp3.Response;
import qihoohttp.okhttp3.ResponseBody;

/**
 * 类描述：使用Json数据，不加密
 *
 */
public class JsonApiHandler extends BaseApiHandler {

    @Override
    protected void parseResponse(@NonNull Context context, Response okhttpResponse, ApiResponse response) {
        super.parseResponse(context, okhttpResponse, response);
        if (okhttpResponse == null || response == null) {
            return;
        }
        try {
            ResponseBody body = okhttpResponse.body();
            if (body == null) {
                return;
            }
            // The body can be read as a string only once, so the text is kept in both fields for
            // later readers.
            response.data = body.string();
            response.body = response.data;
            parseJson(response.data, response);
        } catch (Exception e) {
            response.errno = -1;
        }
    }

    /**
     * A missing "errno" counts as success (0), "errmsg" is read only when errno is non-zero, and
     * malformed JSON sets -1. errorCode always mirrors errno. For example,
     * {"errno":3,"errmsg":"x"} gives errno 3, errmsg "x" and errorCode 3. Null or empty data
     * leaves the response untouched.
     */
    protected ApiResponse parseJson(@NonNull String data, @NonNull ApiResponse response) {
        if (response != null && !TextUtils.isEmpty(data)) {
            try {
                JSONObject object = new JSONObject(data);
                response.errno = object.optInt("errno", 0);
                if (response.errno != 0) {
                    response.errmsg = object.optString("errmsg");
                }
            } catch (Exception e) {
                response.errno = -1;
            }
            response.errorCode = response.errno;
        }
        return response;
    }

    @Override
    protected HashMap buildParams(Context context, HashMap params) {
        HashMap map = super.buildParams(context, params);
        if (context == null) {
            return map;
        }
        if (map == null) {
            map = new HashMap();
        }
        // Any failure reading IMEI or MAC is swallowed so the remaining parameters are still
        // added.
        try {
            map.put("m1", AppInfo.getImei(context));
            map.put("m2", AppInfo.getMacAddress(context));
        } catch (Throwable e) {
        }
        map.put("nt", String.valueOf(AppInfo.getNetType(context)));
        map.put("appid", String.valueOf(AppInfo.getAppId(context)));
        map.put("appkey", AppInfo.getAppKey(context));
        map.put("sdkver", AppInfo.getSdkVersion() + "");
        if (needPackageName) {
            map.put("pname", context.getPackageName());
        }
        map.put("os", Build.VERSION.RELEASE);
        map.put("model", Build.MODEL);
        // The channel is read through ModuleLauncher's own context, not the context argument.
        map.put("channel", AppInfo.getChannel(ModuleLauncher.getContext()));
        // qid is sent only when the cookie manager holds a non-empty value.
        if (!TextUtils.isEmpty(CookieManager2.getQid())) {
            map.put("qid", CookieManager2.getQid());
        }
        // Plugin fields are added only when both the plugin id and the plugin version differ from
        // -1.
        if (ModuleLauncher.getPluginId() != -1 && ModuleLauncher.getPluginVersion() != -1) {
            try {
                map.put("pluginid", String.valueOf(ModuleLauncher.getPluginId()));
                map.put("pluginversion", String.valueOf(ModuleLauncher.getPluginVersion()));
            } catch (Throwable e) {
            }
        }
        return map;
    }

}
