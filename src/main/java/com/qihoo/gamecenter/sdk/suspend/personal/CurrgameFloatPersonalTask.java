/*
 * Fetches the user profile for a given game package through an asynchronous HTTPS POST and hands a
 * PersonalResult to the callback. requestProfile records the package and builds the request
 * parameters from device, network and app information. It registers this task as the handler, so
 * the HTTP layer later calls onRequestFinished. The response is parsed only when the error code is
 * 0, and setCancelled(true) suppresses the callback entirely.
 */
package com.qihoo.gamecenter.sdk.suspend.personal;

import android.content.Context;
import android.text.TextUtils;

import com.qihoo.gamecenter.sdk.common.util.AppInfo;
import com.qihoo.gamecenter.sdk.login.plugin.helper.CryptoUtils;
import com.qihoo.gamecenter.sdk.support.utils.NetworkUtils;
import com.qihoo.gamecenter.sdk.suspend.account.GameApp;
import com.qihoo.gamecenter.sdk.suspend.account.GameInfoProvider;
import com.qihoo.gamecenter.sdk.suspend.util.DebugLog;
import com.qihoo.gamecenter.sdk.suspend.util.http.BaseTask;
import com.qihoo.gamecenter.sdk.suspend.util.http.HttpClient;
import com.qihoo.gamecenter.sdk.suspend.util.http.HttpRequestHandle;
import com.qihoo.gamecenter.sdk.suspend.util.http.TaskResult;
import com.qihoo.gamecenter.sdk.suspend.util.device.DeviceInfo;
import com.qihoo.gamecenter.sdk.suspend.personal2.PersonalResult;

import java.util.HashMap;
import java.util.Map;

public class CurrgameFloatPersonalTask extends BaseTask {
	private final Context context;
	private final PersonalTaskCallback callback;
    /**
     * Set by requestProfile and passed to PersonalResult.parse, so the response is parsed against
     * the package that was requested.
     */
    private String gamePackage;
    private HttpRequestHandle httpRequest;
    /**
     * When true, a finished request produces no callback.
     */
    private boolean cancelled ;

	public CurrgameFloatPersonalTask(Context context, PersonalTaskCallback callback) {
	    this.cancelled = false;
	    this.context = context;
		this.callback = callback;
	}

	/**
	 * With a null callback the result is dropped.
	 */
	private void notifyCallback(PersonalResult result) {
		if (callback != null) {
			callback.onResult(result);
		}
	}

	@Override
	protected void onRequestFinished(TaskResult result) {
		DebugLog.log("CurrgameFloatPersonalInterfaceTask", "onFinish -- " + result.response);
        DebugLog.log("CurrgameFloatPersonalInterfaceTask", "content -- " + result.content);
	    // A cancelled task drops the result. The request itself is not aborted here.
	    if(!cancelled){
            PersonalResult personalResult = new PersonalResult();
            // The error code and message are copied first, so a failed request still reaches the
            // callback with them. On code 0 the parsed result replaces this object.
            personalResult.setErrorCode(result.errorCode);
            personalResult.setErrorMessage(result.errorMessage);
            if (personalResult.getErrorCode() == 0) {
                // 解析内容
                personalResult = PersonalResult.parse(result.response, personalResult, this.gamePackage);
            }
            notifyCallback(personalResult);
	    }
	}

    /**
     * 请求用户中心
     */
    public void requestProfile(String packageName, String cookie) {
        // An empty package name sends no request, and the callback is never called.
        if (TextUtils.isEmpty(packageName)) {
			return;
		}
        this.gamePackage = packageName;
        Map<String, String> paramsMap = new HashMap<String, String>();
        // 组包
        paramsMap.put("vf", "210");
        paramsMap.put("vapp", String.valueOf(NetworkUtils.getAppVersionCode(context, packageName)));
        paramsMap.put("sk", Integer.toString(DeviceInfo.signKey));
        paramsMap.put("m1", DeviceInfo.getMacAddress(context));
        paramsMap.put("m2", DeviceInfo.getImei(context));
        paramsMap.put("nt", String.valueOf(AppInfo.getNetworkType(context)));
        paramsMap.put("pname", context.getPackageName()); // 应用包名
        paramsMap.put("sdkver", CryptoUtils.getSdkVersion());

        // appid is added only when game info is found for the package.
        GameApp gameApp = GameInfoProvider.getGameApp(context, packageName);
        if (gameApp != null) {
            paramsMap.put("appid", gameApp.getMirrorLink());
        }
		// This task is passed as the response handler, and the cookie goes with the request.
		httpRequest = HttpClient.postAsync(context, "https://userprofile.example/10/user/profileex?", paramsMap, this, cookie,true);
	}

    // 取消后不再回调请求结果
    public void setCancelled(boolean cancelled) {
        this.cancelled = cancelled;
    }
}
