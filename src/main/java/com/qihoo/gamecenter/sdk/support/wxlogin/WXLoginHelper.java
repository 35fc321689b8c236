/*
 * Drives a WeChat authorization login for a caller. start builds the shared WXLoginer with the app
 * key from NetworkUtils and registers a response callback. login then checks the WXEntryActivity
 * setup and the network before asking the loginer to send the request. Every outcome goes through
 * notifyLoginResult, which posts it to the handler for the LoginCallback stored by the latest
 * login call: an immediate failure in login, or the later WeChat response that arrives through
 * onWXLoginResp. start must run first, or login reports that the loginer is not initialized.
 */
package com.qihoo.gamecenter.sdk.support.wxlogin;

import android.content.Context;
import android.os.Handler;
import android.text.TextUtils;

import com.qihoo.gamecenter.sdk.common.util.CommonLog;
import com.qihoo.gamecenter.sdk.support.utils.Log2;
import com.qihoo.gamecenter.sdk.support.utils.NetworkUtils;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;

/**
 * 微信登录帮助器。 封装了微信登录时handler的创建和结果回调逻辑（注意：确保在主线程创建），减轻接入者的负担
 */
public class WXLoginHelper {

	/**
	 * Set by login and cleared after each posted result runs, so later results posted before the
	 * next login find it null and are dropped.
	 */
	private LoginCallback loginCallback;

	/**
	 * Bound to the looper of the thread that constructs the helper, so every result is delivered
	 * on that thread.
	 */
	private Handler handler = new Handler();
    public void start(Context context)  {
        initWeixinLoginer2(context) ;
    }

	/**
	 * Returns true when no loginer exists yet, for example when start was not called or the app
	 * key is empty. The check can only fail, with a toast, once a loginer exists and either cannot
	 * init or finds WeChat missing.
	 */
	public boolean canLogin() {
        if(null != WXLoginer.getCurrentLogin2())
            return WXLoginer.getCurrentLogin2().canLoginWeixinWithToast();
        else return true;
    }

	/**
	 * Always returns true; the outcome arrives later through the callback. Failures found here are
	 * still posted, so the callback never runs inside this call.
	 */
	public boolean login(final Context context, LoginCallback loginCallback) {
		CommonLog.d("WXLoginHelper", "WXLoginHelper doWxAuth() initbefore mLoginCallback="+this.loginCallback);

		this.loginCallback = loginCallback;
		CommonLog.d("WXLoginHelper", "WXLoginHelper doWxAuth() after mLoginCallback="+this.loginCallback);
		CommonLog.d("WXLoginHelper", "WXLoginHelper doWxAuth() !WXLoginer.isWXCallbackActivityOK(context)="+ !WXLoginer.isWXCallbackActivityOK2(context));
		if (!WXLoginer.isWXCallbackActivityOK2(context)) {
			CommonLog.d("WXLoginHelper", "WXLoginHelper doWxAuth() weixin access error");
			notifyLoginResult(LoginResult.create(null, -1, "weixin access error", "接入错误，未找到WXEntryActivity"));
			return true;
		}
		runIfNetworkAvailable(context, new Runnable() {
			
			@Override
			public void run() {
				WXLoginer wxLogin = WXLoginer.getCurrentLogin2();
				if (wxLogin == null) {
					notifyLoginResult(LoginResult.create(null, -1, "weixin loginer not init", "微信登录授权失败"));
					return;
				}
				// True only means the request was handed to WeChat. The real result comes later
				// through onWXLoginResp, so nothing is notified here.
				boolean sendRet = wxLogin.sendWXAuth2();
				if (!sendRet) {
					String msg = null;
					if (!wxLogin.isWXAppInstalled()) {
						msg = "未检测到微信客户端，请安装后重试~";
					} else {
						msg = "微信接口调用失败";
					}
					notifyLoginResult(LoginResult.create(null, -1, msg, msg));
				}
			}
		});

		return true;
	}
	  
	private void initWeixinLoginer2(Context context) {
		CommonLog.d("WXLoginHelper", "WXLoginHelper initWeixinLoginer()");
		String weixinAppKey = NetworkUtils.getWeixinAppKey(context);
		CommonLog.d("WXLoginHelper", "WXLoginHelper initWeixinLoginer() weixinAppKey="+weixinAppKey);
		// With no app key no loginer is created, and later login calls fail with the not-init
		// result.
		if (TextUtils.isEmpty(weixinAppKey)) 
			return;
		// If a loginer already exists, only its callback is replaced, and it keeps the context and
		// app key it was first created with.
		WXLoginer.getLoginAutoCreate2(context, weixinAppKey, new WXLoginer.WXLoginCallback() {
			
			
			@Override
			public void onWXLoginResp(BaseResp resp) {
				CommonLog.d("WXLoginHelper", "WXLoginHelper IWXLoginCallback onWXLoginResp resp="+resp);

				// WXLoginer passes null here when the response state does not match the request.
				if (resp == null) {
					notifyLoginResult(LoginResult.create(null, -1, "", "微信登录授权失败"));
					return;
				}
				CommonLog.d("WXLoginHelper", "WXLoginHelper IWXLoginCallback resp code="+resp.errCode);

				if (resp.errCode == BaseResp.ErrCode.ERR_OK) {
					notifyLoginResult(LoginResult.create(resp, 1, "", "微信登录授权成功"));
				} else {
					String str = "";
					// A user cancel still reports -1 but with empty toast text; other failures put
					// the error code in the text.
					if (BaseResp.ErrCode.ERR_USER_CANCEL == resp.errCode) {
						str = "";
					} else {
						str = "微信登录授权失败，错误码：" + resp.errCode;
					}
					notifyLoginResult(LoginResult.create(resp, -1, "", str));

				}
				
			}

			@Override
			public void onWXLoginReq(BaseReq req) {
				CommonLog.d("WXLoginHelper", "WXLoginHelper IWXLoginCallback onWXLoginReq()=======");
			}
		});
		

	}
	private void notifyLoginResult(LoginResult result) {
		CommonLog.d("WXLoginHelper", "WXLoginHelper notifyWXLoginResult() ");
		CommonLog.d("WXLoginHelper", "WXLoginHelper notifyWXLoginResult() loginResCode" + result.loginResCode);
		CommonLog.d("WXLoginHelper", "WXLoginHelper notifyWXLoginResult() loginResMessage" + result.loginResMessage);
		CommonLog.d("WXLoginHelper", "WXLoginHelper notifyWXLoginResult() loginToastTxt" + result.loginToastTxt);
		final LoginResult wxresult = result;
		handler.post(new Runnable() {

			@Override
			public void run() {
				CommonLog.d("WXLoginHelper", "WXLoginHelper notifyWXLoginResult()  mLoginCallback="+loginCallback);
				CommonLog.d("WXLoginHelper", "WXLoginHelper notifyWXLoginResult()  WXhelper="+WXLoginHelper.this);
				// loginCallback is read when the runnable runs, not when it is posted, so a login
				// call in between receives this result.
				if (loginCallback != null) {
					loginCallback.onLoginResult(wxresult);
				}
				loginCallback = null;
			}
		});
	}

	private void runIfNetworkAvailable(Context context, Runnable r) {
		CommonLog.d("WXLoginHelper", "WXLoginHelper notifyWXLoginResult()  Runnable r="+r);

		// A null runnable returns without notifying anyone.
		if(null == r) return;
		if (!NetworkUtils.isNetworkAvailable(context, "无法连接到网络，请检查您的手机网络设置！")) {
			Log2.debug("WXLoginHelper", "net work unavailable return");
			CommonLog.d("WXLoginHelper", "WXLoginHelper runWXLoginTaskRunnable() net work unavailable return");
			notifyLoginResult(LoginResult.create(null, -1, "网络不通", ""));
		}else{
			r.run();
		}
	}

	public interface LoginCallback {
		void onLoginResult(LoginResult result);
	}

}
