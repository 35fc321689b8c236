/*
 * Asks the server for updated HTTPS certificates and stores them through SslVersionProvider.
 * startUpdate does this on a new thread, and only when the provider reports an update is needed.
 * getServerIp runs the same request on the caller's thread and returns the reply's "ip" field.
 * Both go through requestCertUpdate, which sends the app id, a nonce, the hashed machine id, the
 * current certificate version and the SDK version.
 */
package com.qihoo.gamecenter.sdk.support.cert;

import android.content.Context;
import android.text.TextUtils;

import com.qihoo.gamecenter.sdk.common.domain.SslVersionProvider;
import com.qihoo.gamecenter.sdk.common.util.AppInfo;
import com.qihoo.gamecenter.sdk.common.util.HashUtil;
import com.qihoo.gamecenter.sdk.login.plugin.helper.CryptoUtils;
import com.qihoo.gamecenter.sdk.login.plugin.http.HttpServerAgentWrap;
import com.qihoo.gamecenter.sdk.support.utils.Log2;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.json.JSONObject;

/**
 * 证书升级任务
 */
public class HttpsCerUpdater {

    /**
     * 开始执行证书升级任务
     * @param context 上下文
     */
    public static void startUpdate(final Context context) {
        if (!SslVersionProvider.getInstance().needUpdate(context)) {
            Log2.debug("HttpsCerUpdateTask", "need not execute update task!");
            return;
        }

        new Thread(new Runnable() {
            @Override
            public void run() {
                requestCertUpdate(context);
            }
        }).start();

    }

    public static String getServerIp(Context context){
        return requestCertUpdate(context);
    }

    /**
     * The reply's "ip" field is read before errno is checked, so it is returned even for an error
     * reply. It is "" when the field is missing and null when the reply cannot be parsed.
     */
    private static String requestCertUpdate(Context context) {
        Log2.debug("HttpsCerUpdateTask", "doUpdateHttpsCer entry!");
        String postUrl;
        List<CryptoUtils.Param> cPList = new ArrayList<CryptoUtils.Param>();
        String appid = AppInfo.getAppId(context);
        String nonce = CryptoUtils.generateUuid();
        cPList.add(new CryptoUtils.Param("appid", appid));
        cPList.add(new CryptoUtils.Param("nonce", nonce));

        String mid = HashUtil.hash(CryptoUtils.getMachineId(context));
        String version = SslVersionProvider.getInstance().getVersion(context);

        List<CryptoUtils.Param> keyList = new ArrayList<CryptoUtils.Param>();
        keyList.add(new CryptoUtils.Param("mid", mid));
        keyList.add(new CryptoUtils.Param("version", version));
        String sdkver = CryptoUtils.getSdkVersion();
        keyList.add(new CryptoUtils.Param("sdkver", sdkver));

        // A fresh random key per request. The same key is handed to requestUrlWithParam along with
        // the query.
        String desKey = CryptoUtils.randomShortId();
        postUrl = CryptoUtils.buildRequestQuery("http://api.gamesdk.example/10/system/updatecertificate?",
                cPList, keyList, keyList, desKey);

        Log2.debug("HttpsCerUpdateTask", "url = ", postUrl);
        Log2.debug("HttpsCerUpdateTask", "mid = ", mid);
        Log2.debug("HttpsCerUpdateTask", "version = ", version);
        Log2.debug("HttpsCerUpdateTask", "appid=",    appid);
        Log2.debug("HttpsCerUpdateTask", "nonce=", nonce);
        String ret = HttpServerAgentWrap.requestUrlWithParam(context, postUrl, desKey);
        Log2.debug("HttpsCerUpdateTask", "server ret = ", ret );

        String ip = null;
        try {
        	JSONObject jsRet = new JSONObject(ret);
        	int errno = jsRet.optInt("errno",-1);
        	ip = jsRet.optString("ip", "");
        	// Only errno 0 changes stored state. A reply without errno reads as -1 and is ignored.
        	if (errno == 0){
                // A missing data or result object throws here and is caught below, so the stored
                // version stays unchanged.
                JSONObject result = jsRet.getJSONObject("data").getJSONObject("result");
                String serverVersion = result.optString("version", "");

                // The version is saved before any certificate and becomes "" when the result has
                // no version field.
                SslVersionProvider.getInstance().setVersion(context, serverVersion);
                JSONObject certificate = result.optJSONObject("certificate");
                if (certificate != null) {
                    Iterator<String> it = certificate.keys();
                    while(it.hasNext()){
                        String aliasKey = it.next();
                        String certificateStr = certificate.optString(aliasKey, "");
                        // Entries with an empty alias or body are skipped. For example,
                        // {"a":"X","b":""} saves only alias a.
                        if (!TextUtils.isEmpty(aliasKey) && !TextUtils.isEmpty(certificateStr)) {
                            SslVersionProvider.getInstance().saveCertificate(context, aliasKey, certificateStr);
                        }
                    }
                }
        	}

        } catch (Throwable e) {
            Log2.error("HttpsCerUpdateTask", "parse certificate result error", e.getLocalizedMessage());
            e.printStackTrace();
        }
        return ip;
    }

}
