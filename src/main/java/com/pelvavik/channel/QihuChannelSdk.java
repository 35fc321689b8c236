package com.pelvavik.channel;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;
import android.util.Log;

import com.pelvavik.channel.common.ChannelSdkInterface;
import com.pelvavik.channel.common.ExistCallBack;
import com.qihoo.gamecenter.sdk.activity.ContainerActivity;
import com.qihoo.gamecenter.sdk.common.IDispatcherCallback;
import com.qihoo.gamecenter.sdk.common.ModuleLauncher;
import com.qihoo.gamecenter.sdk.common.domain.DomainHostManager;
import com.qihoo.gamecenter.sdk.common.util.HeartbeatManager;
import com.qihoo.gamecenter.sdk.common.validate.DefaultCookies;
import com.qihoo.gamecenter.sdk.common.validate.CurrentUser;
import com.qihoo.gamecenter.sdk.imageloader.ImageLoaderManager;
import com.qihoo.gamecenter.sdk.login.plugin.helper.CryptoUtils;
import com.qihoo.gamecenter.sdk.login.plugin.helper.LoginCookieUtils;
import com.qihoo.gamecenter.sdk.social.dispatch.SocialDispatcher;
import com.qihoo.gamecenter.sdk.suspend.data.SuspendServiceManager;

import org.json.JSONObject;

/**
 * The qihu channel (the config's M_CCLS): the game-centre SDK. Its init starts the SDK and logs in
 * (a login starts the heartbeat); pay and exit run the SDK's own pages through its container
 * activity; the SDK shows no ads, so the ad hooks report failure and the third-party ads take over.
 */
public class QihuChannelSdk extends ChannelSdkInterface {
	static final int FUNCTION_LOGIN = 257;
	static final int FUNCTION_QUIT = 2068;
	/** The pay dispatcher's function: pay by Alipay. */
	static final int FUNCTION_PAY = 1035;

	@Override
	public void init() {
		final Activity activity = getContext();
		startSdk(activity);
		invoke(FUNCTION_LOGIN, new Intent(), new IDispatcherCallback() {
			@Override
			public void onFinished(String json) {
				Log.i(TAG, "login: " + json);
				// the heartbeat names the logged-in user (its qid)
				if (!TextUtils.isEmpty(DefaultCookies.getQid())) {
					HeartbeatManager.startHeartbeat(activity);
				}
			}
		});
	}

	/** The SDK's start: its context and cookie key, image loader, host table, floating icon, dispatcher. */
	private static void startSdk(Activity activity) {
		ModuleLauncher.init(activity);
		CurrentUser.initCryptKey(activity);
		ImageLoaderManager.getInstance(activity);
		DomainHostManager.getInstance(activity).updateHosts();
		SuspendServiceManager.getInstance(activity).onCreate(activity);
		ContainerActivity.setDispatcher(new SocialDispatcher());
	}

	private void invoke(int functionCode, Intent intent, IDispatcherCallback callback) {
		intent.putExtra("function_code", functionCode);
		intent.putExtra("screen_orientation", true);
		CryptoUtils.invokeSdkActivity(getContext(), intent, callback);
	}

	/** Pays the price (in yuan; the SDK takes fen). The pay page's result: error_code 0 paid; a result with the order's data not paid; else left. */
	@Override
	protected void pay(String price, String productName, String payCode) {
		if (price == null) {
			// a pay index past the config's goods
			getChannelPayBack().payFail();
			return;
		}
		Intent intent = new Intent();
		intent.putExtra("amount", String.valueOf(Math.round(Double.parseDouble(price) * 100)));
		intent.putExtra("product_name", productName);
		intent.putExtra("product_id", payCode);
		intent.putExtra("qihoo_user_id", LoginCookieUtils.getQid(getContext()));
		invoke(FUNCTION_PAY, intent, new IDispatcherCallback() {
			@Override
			public void onFinished(String json) {
				Log.i(TAG, "pay: " + json);
				JSONObject result = parse(json);
				if (result.optInt("error_code", -1) == 0) {
					getChannelPayBack().paySuccess();
				} else if (result.has("data")) {
					getChannelPayBack().payFail();
				} else {
					getChannelPayBack().payCancel();
				}
			}
		});
	}

	private static JSONObject parse(String json) {
		try {
			return new JSONObject(json);
		} catch (Exception e) {
			return new JSONObject();
		}
	}

	/** The quit page closes with {"quit":true} to leave the game, {"quit":false} to go on. */
	@Override
	public void exit(final ExistCallBack callBack) {
		invoke(FUNCTION_QUIT, new Intent(), new IDispatcherCallback() {
			@Override
			public void onFinished(String json) {
				if (parse(json).optBoolean("quit", false)) {
					callBack.exit();
				} else {
					callBack.cancel();
				}
			}
		});
	}

	@Override
	public void showBanner() {
		getAdCallBack().onBannerFailed();
	}

	@Override
	protected void showPopupAD() {
		getAdCallBack().onFailed();
	}

	@Override
	protected void showVideoAD() {
		getAdCallBack().onFailed();
	}
}
