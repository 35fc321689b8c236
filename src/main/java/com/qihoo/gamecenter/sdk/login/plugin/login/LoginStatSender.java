/*
 * Reports a login page view to a statistics endpoint until the server confirms one report.
 * sendStat returns at once for an empty page type, or when the "login_stat_sended" config flag is
 * already "true". Otherwise a new background thread builds the query from the source, page type,
 * hashed device id, app key and SDK version, requests it, and stores the flag only when the JSON
 * reply has status 1. Failed or unparsable replies therefore leave later calls free to retry.
 */
package com.qihoo.gamecenter.sdk.login.plugin.login;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.qihoo.gamecenter.sdk.common.stat.StatSource;
import com.qihoo.gamecenter.sdk.common.util.AppInfo;
import com.qihoo.gamecenter.sdk.common.util.HashUtil;
import com.qihoo.gamecenter.sdk.login.plugin.helper.ConfigUtils;
import com.qihoo.gamecenter.sdk.login.plugin.helper.CryptoUtils;
import com.qihoo.gamecenter.sdk.login.plugin.helper.IntentParams;
import com.qihoo.gamecenter.sdk.login.plugin.helper.LoginLog;
import com.qihoo.gamecenter.sdk.login.plugin.http.HttpServerAgentWrap;

import org.json.JSONObject;

public class LoginStatSender {
    private Context context;
    private Intent intent;

    public LoginStatSender(Context context, Intent intent) {
        this.context = context;
        this.intent = intent;
    }
    
    public void sendStat(final String pageType) {
        LoginLog.logInfo("LoginStatSender", "sendStat Entry! from type :  " + pageType);
        if(TextUtils.isEmpty(pageType)) {
            return;
        }

        if(!shouldSendStat()) {
            LoginLog.logInfo("LoginStatSender", "need not send stat!");
            return;
        }
        
        // The network work runs off the calling thread, and the method returns before the request
        // finishes, so callers get no result.
        Thread thread = new Thread() {
            @Override
            public void run() {
                final String URL_FORMAT = "http://stats.example/system/login?%s&%s&%s&%s&%s";
                String from = "from=" + StatSource.getFrom(context);
                String type = "pagetype=" + pageType;
                String mid = "mid=" + HashUtil.hash(AppInfo.getMid(context));
                String appid = "appid=" + IntentParams.getAppKey(context, intent);
                String sdkVer = "sdkver=" + CryptoUtils.getSdkVersion();
                // The five parts fill the five %s slots in order, giving a query of the form
                // from=…&pagetype=…&mid=…&appid=…&sdkver=….
                String sendUrl = String.format(URL_FORMAT, from, type, mid, appid, sdkVer);
                LoginLog.logInfo("LoginStatSender", "stat url: " + sendUrl);
                String response = HttpServerAgentWrap.requestUrlWithParam(context, sendUrl, null);
                LoginLog.logInfo("LoginStatSender", "stat res: " + response);
                try {
                    JSONObject json = new JSONObject(response);
                    // A missing status reads as -1, and a null or non-JSON response throws into
                    // the catch below, so in both cases the flag stays unset.
                    int status = json.optInt("status", -1);
                    if(1 == status) {
                        ConfigUtils.setConfig(context, "login_stat_sended", "true");
                        LoginLog.logInfo("LoginStatSender", "send stat ok save flag!");
                    }
                } catch(Exception e) {
                    LoginLog.logErrorWithThrowable("LoginStatSender","send stat error!", e);
                }
            }
        };
        
        thread.start();
    }

    private boolean shouldSendStat() {
        // Any value other than the exact string "true", including an unset one, means a report is
        // still due.
        boolean shouldSend = !"true".equals(ConfigUtils.getConfig(context, "login_stat_sended"));
        return shouldSend;
    }
}
