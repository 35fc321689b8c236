/*
 * Wraps the WeChat open SDK for authorization login behind one process-wide instance held in
 * currentLogin. getLoginAutoCreate2 creates that instance, and createLogin releases any previous
 * one. init2 lazily builds and registers the IWXAPI, and the capability checks and sendWXAuth2
 * call it first. sendWXAuth2 sends a snsapi_userinfo request carrying a fresh random state.
 * handleIntent lets the SDK call back onReq or onResp, and onResp checks that state before
 * forwarding to the registered WXLoginCallback. isWXCallbackActivityOK2 checks once per process
 * that the entry activity is declared correctly.
 */
package com.qihoo.gamecenter.sdk.support.wxlogin;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.text.TextUtils;

import com.qihoo.gamecenter.sdk.common.util.ToastUtil;
import com.qihoo.gamecenter.sdk.common.util.CommonLog;
import com.qihoo.gamecenter.sdk.support.utils.Log2;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import java.security.SecureRandom;

/**
 * 微信登陆者。封装了向微信发送登陆请求、以及接收微信返回结果逻辑。
 *  微信登陆者实例由 {@link #getLoginAutoCreate2(Context ctx,
 * String wxAppKey, WXLoginCallback callback)} 方法创建，创建新实例时会释放旧的实例。
 *
 * 注意： 1. 要使 WXLoginer 正常工作，你的 AndroidMenifest.xml 文件必须包含了名为"
 * PACKAGE_NAME.wxapi.WXEntryActivity" 且已导出的 Activity，其中 PACKAGE_NAME 表示你的应用的包名 （使用
 * Context.getPackageName 获取到的包名）。 2.
 * 微信需要验证的权限设定为"snsapi_userinfo"
 */
public class WXLoginer implements IWXAPIEventHandler {

	/**
	 * Process-wide instance; null until getLoginAutoCreate2 first runs.
	 */
	private static WXLoginer currentLogin;
	private Context context;
	private String appKey;
	/**
	 * True only after createWXAPI and registerApp both succeeded; it guards both init2 and
	 * release.
	 */
	private boolean inited;
	private IWXAPI wxApi;
	/**
	 * State of the outstanding request, set by sendWXAuth2 and cleared after a matching successful
	 * response. While it is null, no successful response is accepted.
	 */
	private String authState;
	
	/**
	 * Cache for isWXCallbackActivityOK2. Once wxCallbackActivityChecked is true, the stored
	 * result, true or false, is returned for the rest of the process.
	 */
	private static boolean wxCallbackActivityOK = false;
	private static boolean wxCallbackActivityChecked = false;
	private WXLoginer(Context ctx, String wxAppKey) {
		context = ctx;
		appKey = wxAppKey;
		inited = false;
	}

	
	/**
	 * Releases the previous instance, unregistering it from WeChat, so only one registered IWXAPI
	 * exists at a time. A failed init2 is not checked here; the instance stays uninitialized and
	 * later calls retry init2.
	 */
	private static WXLoginer createLogin(final Context ctx, final String wxAppKey) {
		CommonLog.d("WXLoginer", "WXLoginer createWXLogin() before currentSharer="+ currentLogin);
		if (currentLogin != null) {
			currentLogin.release();
		}

		CommonLog.d("WXLoginer", "WXLoginer createWXLogin() after currentSharer="+ currentLogin);
		CommonLog.d("WXLoginer", "WXLoginer createWXLogin() wxAppkey="+ wxAppKey);
		currentLogin = new WXLoginer(ctx, wxAppKey);
		CommonLog.d("WXLoginer", "WXLoginer createWXLogin() after new currentSharer="+ currentLogin);
		currentLogin.init2();
		return currentLogin;
	}

	
	public static WXLoginer getCurrentLogin2() {
		CommonLog.d("WXLoginer", "WXLoginer getCurrentLogin() currentSharer="+ currentLogin);
		return currentLogin;
	}

	
	/**
	 * Creates an instance only when none exists. Otherwise ctx and wxAppKey are ignored and only
	 * the callback is swapped, so the last caller's callback receives every later response.
	 */
	public static WXLoginer getLoginAutoCreate2(final Context ctx,
			final String wxAppKey, final WXLoginCallback callback) {
		CommonLog.d("WXLoginer", "WXLoginer getLoginAutoCreate() start currentSharer="+ currentLogin);
		if (currentLogin == null) {
			createLogin(ctx, wxAppKey);
		} 
		currentLogin.setCallback(callback);
		CommonLog.d("WXLoginer", "WXLoginer getLoginAutoCreate() end currentSharer="+ currentLogin);
		return currentLogin;
	}

	/**
	 * The ctx of any call after the first is ignored, because the first result is cached.
	 */
	public static boolean isWXCallbackActivityOK2(Context ctx) {
		CommonLog.d("WXLoginer", "WXLoginer isWXCallbackActivityOK() isWeixinCallbackActivityChecked="+wxCallbackActivityChecked);
		if (wxCallbackActivityChecked) {
			CommonLog.d("WXLoginer", "WXLoginer isWXCallbackActivityOK() true isWeixinCallbackActivityOK="+wxCallbackActivityOK);
			return wxCallbackActivityOK;
		}
		wxCallbackActivityOK = checkWXEntryActivity(ctx);
		wxCallbackActivityChecked = true;
		return wxCallbackActivityOK;
	}
	
	
	/**
	 * 检查应用是否正确接入了 WXEntryActivity
	 */
	private static boolean checkWXEntryActivity(Context ctx) {
		// For a package com.example.game this names com.example.game.wxapi.WXEntryActivity.
		final String entryPoint = ctx.getPackageName() + ".wxapi.WXEntryActivity";
		
		Intent wxIntent = new Intent();
		wxIntent.setClassName(ctx.getPackageName(), entryPoint);
		
		// check if entry is a activity class
		try {
			// Class.forName confirms the class is present and is an Activity subclass;
			// resolveActivity then confirms the manifest declares it for this package.
			Class<?> entryCls = Class.forName(entryPoint);
			if(!Activity.class.isAssignableFrom(entryCls)) {
				Log2.debug("WXLoginer", "can not find WXEntryActivity class or it is not a activity");
				return false;
			}
			if (wxIntent.resolveActivity(ctx.getPackageManager()) == null) {
				Log2.debug("WXLoginer", "can not resolve WXEntryActivty!");
				return false;
			}
		} catch (Throwable t) {
			Log2.error("WXLoginer", "check WXEntryActivty class error! ", t);
			t.printStackTrace();
			return false;
		}
		
		// check if activity is exported
		try {
			// Any lookup error, such as NameNotFoundException from getActivityInfo, is treated as
			// a failed check.
			PackageManager pm = ctx.getPackageManager();
			ActivityInfo activityInfo = pm.getActivityInfo(wxIntent.getComponent(), PackageManager.GET_ACTIVITIES);
			if (activityInfo == null) {
				Log2.debug("WXLoginer", "can not find WXEntryActivity in manifest!");
				return false;
			}
			if (!activityInfo.exported) {
				Log2.debug("WXLoginer", "WXEntryActivity is not exported!");
				return false;
			}
		} catch (Throwable t) {
			Log2.error("WXLoginer", "check WXEntryActivity in manifest error!", t);
			t.printStackTrace();
			return false;
		}
		
		Log2.debug("WXLoginer", "WXEntryActivity ok!");
		return true;

	}
	/**
	 * Package-private and replaced by setCallback; onReq and onResp skip delivery while it is
	 * null.
	 */
	WXLoginCallback callback = null;
	private void setCallback(WXLoginCallback ws) {
		callback = ws;
	}

	/**
	 * Returns true at once when already initialized. It fails without setting inited when the app
	 * key is empty, createWXAPI returns null, or registration fails, so the next call tries again
	 * with a new IWXAPI.
	 */
	private boolean init2() {

		CommonLog.d("WXLoginer", "WXLoginer init() mIsInited:" + inited);
		if (inited) {
			return true;
		}
		CommonLog.d("WXLoginer", "WXLoginer init() mWXAppKey:" + appKey);
		if (TextUtils.isEmpty(appKey)) {
			return false;
		}
		CommonLog.d("WXLoginer", "WXLoginer init() start createWXAPI");

		wxApi = WXAPIFactory.createWXAPI(context, appKey);

		CommonLog.d("WXLoginer", "WXLoginer init() end createWXAPI="+wxApi);

		  if(wxApi == null){
			return false;
		}
	     CommonLog.d("WXLoginer", "WXLoginer init() start registerApp:"+wxApi.registerApp(appKey));

		// 向微信注册应用
		if (!wxApi.registerApp(appKey)) {
			return false;
		}

			// Set only after every step succeeded, which makes later calls skip straight to true.
			inited = true;
		
		return true;
	}

	/**
	 * Does nothing unless init2 succeeded; afterwards wxApi is null and inited is false.
	 */
	private void release() {
		if (!inited) {
			return;
		}
		if (wxApi != null) {
			wxApi.unregisterApp();
			wxApi = null;
		}
		inited = false;
	}

	 /**
	  * Same checks as canLoginWeixinWithToast but without toasts; sendWXAuth2 relies on it.
	  */
	 public boolean canLoginWeixin2() {
		 CommonLog.d("WXLoginer", "WXLoginer canLoginWeixin() can login wx entry!");
		    Log2.debug("WXLoginer", "can login wx entry!");

			if (!init2()) {
				CommonLog.d("WXLoginer", "WXLoginer canLoginWeixin() init failed!");

				Log2.debug("WXLoginer", "init failed!");
				return false;
			}

		if (!wxApi.isWXAppInstalled()) {
			CommonLog.d("WXLoginer", "WXLoginer canLoginWeixin() wei xin not installed!");
			Log2.debug("WXLoginer", "wei xin not installed!");
			return false;
		}
		CommonLog.d("WXLoginer", "WXLoginer canLoginWeixin() can login weixin true");
		Log2.debug("WXLoginer", "can login weixin true");
		return true;
	}
	 
	 /**
	  * Shows a toast naming the check that failed: init or WeChat installation.
	  */
	 public boolean canLoginWeixinWithToast() {
		    CommonLog.d("WXLoginer", "WXLoginer canLoginWeixin() can login wx entry!");
		    Log2.debug("WXLoginer", "can login wx entry!");

			if (!init2()) {
				CommonLog.d("WXLoginer", "WXLoginer canLoginWeixin() init failed!");
				Log2.debug("WXLoginer", "init failed!");
				ToastUtil.showToast(context, "wechat init failed!");
				return false;
			}

			if (!wxApi.isWXAppInstalled()) {
				CommonLog.d("WXLoginer", "WXLoginer canLoginWeixin() wei xin not installed!");
				Log2.debug("WXLoginer", "wei xin not installed!");
				ToastUtil.showToast(context, "wechat not installed!");
				return false;
			}
			CommonLog.d("WXLoginer", "WXLoginer canLoginWeixin() can login weixin true");
			Log2.debug("WXLoginer", "can login weixin true");
			return true;
		}
	/**
	 * Also false when init fails, so login in WXLoginHelper then shows the not-installed message.
	 */
	public boolean isWXAppInstalled() {
		if (!init2()) {
			return false;
		}
		return wxApi.isWXAppInstalled();
	}

	@Override
	public void onReq(BaseReq req) {
		CommonLog.d("WXLoginer", "WXLoginer onReq()===");

		if (callback != null) {
			callback.onWXLoginReq(req);
		}

	}

	@Override
	public void onResp(BaseResp res) {
		CommonLog.d("WXLoginer", "WXLoginer onResp()=="+res.errCode);

		SendAuth.Resp authResp = (SendAuth.Resp) res;

		if (authResp.errCode == SendAuth.Resp.ErrCode.ERR_OK) {
			String expectedState = authState;
			// A missing or different state passes null to the callback, which the helper reports
			// as a failure, and authState stays set.
			if (expectedState == null || !expectedState.equals(authResp.state)) {
				CommonLog.d("WXLoginer", "WXLoginer onResp() state mismatch");
				Log2.debug("WXLoginer", "auth response state mismatch!");
				if (callback != null) {
					callback.onWXLoginResp(null);
				}
				return;
			}
			// Clearing it makes a second delivery of the same successful response fail the check.
			authState = null;
			CommonLog.d("WXLoginer", "WXLoginer onResp() wxcode="+authResp.code);
		}

		if (callback != null) {
			callback.onWXLoginResp(res);
		}

	}

	/**
	 * Needs a successful init2, since wxApi is null before it and after release; the SDK then
	 * calls onReq or onResp on this instance.
	 */
	public void handleIntent(Intent intent) {
		wxApi.handleIntent(intent, this);
	}

	/**
	 * Returns false if init fails, WeChat is missing, sendReq refuses or sending throws. authState
	 * is replaced on each call, so only the latest request's response passes onResp.
	 */
	public boolean sendWXAuth2() {
		CommonLog.d("WXLoginer", "WXLoginer sendWXAuth() start!!");
		if (!canLoginWeixin2()) {
			return false;
		}
		try {
			SendAuth.Req req = new SendAuth.Req();
			req.scope = "snsapi_userinfo";
			authState = newAuthState();
			req.state = authState;
			
			boolean sendres = wxApi.sendReq(req);
			Log2.debug("WXLoginer", "send reg res : ", sendres);
			CommonLog.d("WXLoginer", "WXLoginer sendWXAuth() send reg res:"+sendres);

			return sendres;
		} catch (Throwable t) {
			Log2.error("WXLoginer", "send web page error!"+t.getLocalizedMessage(), t);
			CommonLog.d("WXLoginer", "WXLoginer sendWXAuth() send web page error!"+t.getLocalizedMessage());
		}
		return false;
	}

	/**
	 * Turns 16 random bytes into two lowercase hex digits each, giving 32 characters. b & 0xff
	 * stops negative bytes from sign-extending, so byte -1 becomes 255 and prints as ff.
	 */
	private static String newAuthState() {
		byte[] bytes = new byte[16];
		new SecureRandom().nextBytes(bytes);
		StringBuilder sb = new StringBuilder();
		for (byte b : bytes) {
			sb.append(String.format("%02x", b & 0xff));
		}
		return sb.toString();
	}

	
	/**
	 * Receives what onReq and onResp get from WeChat; onWXLoginResp gets null on a state mismatch.
	 */
	public interface WXLoginCallback {

		public void onWXLoginReq(BaseReq req);

		public void onWXLoginResp(BaseResp resp);

	}

}
