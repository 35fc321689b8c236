/*
 * Receives the raw login response and reduces it to an error_code plus one of three data values: a
 * token and expiry pair, an empty string, or the server's data object. It hands that JSON to the
 * hosting activity's callback, finishes the activity, and broadcasts "action_login_finish" with
 * the package name and a success flag. A successful login also starts a BindModule. Cancellation
 * sends the same broadcast with false. It also clears bulletin and competition login state, unless
 * an APK plugin is working with main version 900 or later.
 */
package com.qihoo.gamecenter.sdk.pay.login;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;

import com.qihoo.gamecenter.sdk.common.ActivityControlHost;
import com.qihoo.gamecenter.sdk.common.util.CommonLog;
import com.qihoo.gamecenter.sdk.login.plugin.modules.LoginResultHandler;
import com.qihoo.gamecenter.sdk.pay.modules.BindModule;
import com.qihoo.gamecenter.sdk.pay.util.PayLog;
import com.qihoo.gamecenter.sdk.support.competitionbulletin.BulletinLoginState;
import com.qihoo.gamecenter.sdk.support.competitionbulletin.CompetitionLoginState;
import com.qihoo.gamecenter.sdk.support.competitionbulletin.LoginResultNotifier;
import com.qihoo.sdkplugging.host.ApkPluggingManager;

import org.json.JSONObject;

/**
 * SDK 登录桥接
 */
public class LoginBridge extends LoginResultHandler {
    /**
     * 处理登录结果
     */
    @Override
    public void onLoginResult(Activity activity, String response) {
        JSONObject jsonRet = new JSONObject();
        boolean isSucc = false;
        try {
            if (!TextUtils.isEmpty(response)) {
                JSONObject tempJson = new JSONObject(response);
                // optInt gives 0 when "errno" is absent, so a response with no errno but a data
                // object counts as success.
                int errorCode = Integer.valueOf(tempJson.optInt("errno"));
                jsonRet.put("error_code", errorCode);
                JSONObject dataJson = tempJson.optJSONObject("data");
                // Success needs errno 0 plus a data object. An empty response or a parse exception
                // leaves isSucc false.
                if (errorCode == 0 && dataJson != null) {
                    String accessToken = dataJson.optString("access_token");
                    String expiresIn = dataJson.optString("expires_in");
                    JSONObject customJson = new JSONObject();
                    customJson.put("access_token", accessToken);
                    customJson.put("expires_in", expiresIn);
                    jsonRet.put("data", customJson);
                    isSucc = true;
                    BindModule bind = new BindModule();
                    // BindModule starts before the callback in the finally block runs.
                    bind.start(activity, extra, null);
                } else if (dataJson == null) {
                    //取消登陆
                    jsonRet.put("data", "");
                } else {
                    //登陆出错
                    jsonRet.put("data", dataJson);
                }
            }
        } catch (Exception e) {
            PayLog.error("LoginBridge", e.toString());
        } finally {
            ((ActivityControlHost) activity).execCallback(jsonRet.toString());
            activity.finish();
        }
        // The broadcast goes out after finish(); receivers identify the app by "packagename" and
        // read the outcome from "login_success".
        Intent intent = new Intent("action_login_finish");
        intent.putExtra("packagename", activity.getPackageName());
        CommonLog.debug("logout_from_apk", "LoginBridge:isSucc1:" + isSucc);
        intent.putExtra("login_success", isSucc);
        activity.sendBroadcast(intent);
        PayLog.debug("LoginBridge", "login finish broad cast sended! " + isSucc);
    }

    /**
     * 取消登录时调用
     */
    @Override
    public void onLoginCancel(Activity activity) {
        // The local notifier and state resets run only when no plugin is working, or when the main
        // plugin version is below 900.
        if (!ApkPluggingManager.apkPluginIsWork() || ApkPluggingManager.getInstance().getMainPluginV() < 900) {
            LoginResultNotifier.getInstance().notifyLoginResult(false, "登陆取消");
            BulletinLoginState.getInstance().setLoggedIn(false);
            CompetitionLoginState.getInstance().setLoggedIn(false);
        }
        Intent intent = new Intent("action_login_finish");
        intent.putExtra("packagename", activity.getPackageName());
        CommonLog.debug("logout_from_apk", "LoginBridge:isSucc2:" + false);
        intent.putExtra("login_success", false);
        activity.sendBroadcast(intent);
        PayLog.debug("LoginBridge", "login finish broad cast sended! " + false);
    }
}
