/*
 * Routes a game's ad, payment, lifecycle and exit calls through one singleton whose concrete class
 * is named in config; the base methods here are empty or failing defaults for a channel subclass
 * to override. showAD picks a chain by its switch value and resets the per-kind step counters.
 * Each chain tries a third-party ad from OtherAdInterface and the channel's own ad, in an order
 * set by config flags. Failures reported through the inner callback move on to the other source
 * until both have been tried, and then the caller's ChannelAdCallBack gets onFailed. The activity,
 * the switch value and the counters are shared, so only one ad request is tracked at a time.
 */
package com.pelvavik.channel.common;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;

import com.pelvavik.channel.ad.MndjAdInterface;
import com.pelvavik.channel.util.Constants;
import com.pelvavik.channel.util.Utils;

/**
 * 渠道SDK统一接口
 * 
 *
 */
public class ChannelSdkInterface {
	protected static final String TAG = "ChannelSdkInterface";
	/**
	 * Static and overwritten by every getInstance call, so navigation hiding and the third-party
	 * ads use the most recently passed activity.
	 */
	private static Activity mactivity;
	private static ChannelSdkInterface channelSdkInterface;
	private Handler payHandler;
	private long showAdTime = 0;

	private OtherAdInterface otherAd;
	/**
	 * Switch value of the current showAD request; the inner callback reads it to decide whether a
	 * failure belongs to the interstitial chain (1) or the video chain (2).
	 */
	private static int adsw;
	/**
	 * Per-kind fallback steps: 0 nothing tried yet, 1 third-party ad tried first, 2 channel ad
	 * tried first, 3 both tried and the chain is finished.
	 */
	private int adIntervalStep = 0;
	private int adBannerStep = 0;
	private int adVideoStep = 0;
	private final static int AD_NOT_SHOW = 0;
	private final static int OTHER_AD_SHOW = 1;
	private final static int CHANNEL_AD_SHOW = 2;
	private final static int ALL_AD_SHOW = 3;

	private ChannelAdCallBack channelAdCallBack;
	private ChannelPayCallBack channelPayCallBack;

	public static synchronized ChannelSdkInterface getInstance(Activity mactivity) {
		ChannelSdkInterface.mactivity = mactivity;
		// Created once by reflection from the class named under config key M_CCLS; if loading
		// fails the field stays null, null is returned, and the next call tries again.
		if (channelSdkInterface == null) {
			try {
				channelSdkInterface = (ChannelSdkInterface) Class.forName(Utils.getConfigMapValStr("M_CCLS")).newInstance();
				Utils.initRemoveAd();
			} catch (Exception e) {
				Log.e(TAG, "初始化渠道SDK失败！");
				e.printStackTrace();
			}
		}

		return channelSdkInterface;
	}

	public void setHandler(Handler handler) {
		this.payHandler = handler;
	}

	/**
	 * 
	 * @param msgid 消息id
	 * @param payIndex 商品
	 * @param chargeCode 计费点
	 */
	public void sendPayHandlerMsg(int msgid, int payIndex, String chargeCode) {
		// Without a handler set through setHandler the message is dropped.
		if (payHandler == null) {
			return;
		}
		Message msg = new Message();
		msg.what = msgid;
		Bundle data = new Bundle();
		// The receiving handler reads the product index under "payIdx" and the charge code under
		// "chargeCode".
		data.putInt("payIdx", payIndex);
		data.putString("chargeCode", chargeCode);
		msg.setData(data);
		payHandler.sendMessage(msg);
	}

	public void init() {

	}

	public void initSdk() {
		Log.i(TAG, "initotSdk:" + Constants.IS_OPEN_AD + "--" + Constants.IS_OPEN_OTHER_AD);
		// The third-party SDK is initialised only when both the global ad switch and the
		// third-party switch are "1", and before the subclass hook init() runs.
		if ("1".equals(Constants.IS_OPEN_AD)) {
			if ("1".equals(Constants.IS_OPEN_OTHER_AD)) {
				otherAd = getAdInterfaceInstance();
				Log.i(TAG, "oad--");
				if (otherAd != null) {
					otherAd.initOtherAd();
					Log.i(TAG, "oad--it");
				}
			}
		}
		init();
		initShowBannerAD();
	}
	
	private void initShowBannerAD() {
		// A startup banner is requested through the full banner chain unless INIT_SHOW_BANNER_AD
		// is "0".
		if("0".equals(Utils.getConfigMapValStr("INIT_SHOW_BANNER_AD"))) return;
		showAD(new ChannelAdCallBack() {
			
			@Override
			public void onSuccess() {
				Log.i(TAG, "showBanner-onSuccess");
			}
			
			@Override
			public void onFailed() {
				Log.i(TAG, "showBanner-onFailed");
			}
		}, ALL_AD_SHOW);
	}

	public void showAD(ChannelAdCallBack callBack, int adswitch) {
		this.channelAdCallBack = callBack;
		// With ads switched off the request fails at once and no step counters are touched.
		if(!"1".equals(Constants.IS_OPEN_AD)){
			if (callBack != null) {
				callBack.onFailed();
			}
			return;
		}
		adsw = adswitch;
		// All three counters restart at 0 so each request gets a fresh fallback chain; an earlier
		// interstitial that reached step 3 does not block the next one.
		adIntervalStep = 0;
		adVideoStep = 0;
		adBannerStep = 0;
		// Switch 1 runs the interstitial chain, 2 the rewarded video chain, 3 the banner chain,
		// and -3 hides all banners.
		if (adsw == OTHER_AD_SHOW) {
			showAllIntervalAD();
		} else if (adsw == CHANNEL_AD_SHOW) {
			showAllVideoAD();
		} else if (adsw == ALL_AD_SHOW) {
			showAllBanner();
		} else if(adsw == -ALL_AD_SHOW){
			dismissAllBanner();
		}else {
			callBack.onFailed();
		}
	}

	/**
	 * 显示所有banner广告,按切换顺序显示
	 */
	public void showAllBanner() {
		// The channel banner is tried only when the third-party banner was not shown.
		boolean showOtherBanner = showOtherBannerAd();
		if (!showOtherBanner) {
			Log.i(TAG, "showChannelBannerlAd");
			showChannelBannerlAd();
		}
	}

	/**
	 * 显示第三方banner广告
	 * 
	 * @return 是否显示
	 */
	private boolean showOtherBannerAd() {
		if(!"1".equals(Constants.IS_OPEN_OTHER_AD)){
			return false;
		}
		// Trace with the third-party-first flag "1": step 0 becomes 1 and the third-party banner
		// shows; if it fails, onBannerFailed tries the channel banner and the step becomes 3. With
		// the flag off, step 0 stays 0 and false is returned so the channel goes first.
		if (adBannerStep == ALL_AD_SHOW) {
			return false;
		}
		if (adBannerStep == AD_NOT_SHOW) {
			if ("1".equals(Constants.IS_FIRST_OTHER_BANNER_AD)) {
				adBannerStep = OTHER_AD_SHOW;
				if(otherAd != null){
					otherAd.showBanner();
					return true;
				}
			}
		}
		if (adBannerStep == CHANNEL_AD_SHOW) {
			adBannerStep = ALL_AD_SHOW;
			if (otherAd != null) {
				otherAd.showBanner();
				return true;
			}
		}
		return false;
	}


	/**
	 * 显示渠道banner广告
	 */
	private void showChannelBannerlAd() {
		if (adBannerStep == ALL_AD_SHOW) {
			return;
		}
		if (adBannerStep == AD_NOT_SHOW) {
			adBannerStep = CHANNEL_AD_SHOW;
		} else if (adBannerStep == OTHER_AD_SHOW) {
			adBannerStep = ALL_AD_SHOW;
		}
		// The step is advanced before the REMOVE_AD check, so an ad-free user's failure is routed
		// by onBannerFailed to the next source just as a real channel failure would be.
		if("1".equals(Utils.getConfigMapValStr("REMOVE_AD"))) {
			getAdCallBack().onBannerFailed();
			return;
		}
		showBanner();
	}
	
	
	/**
	 * Hides banners from both sources, the channel one through the dismissBanner hook.
	 */
	public void dismissAllBanner() {
		if (otherAd != null) {
			otherAd.dismissBanner();
		}
		dismissBanner();
	}

	public void dismissBanner() {
	}

	public void showBanner() {

	}

	public void onNewIntent(Intent arg0) {
	}

	public void onRestart() {
	}

	public void onStart() {
	}

	public void onPause() {

	}

	public void onResume() {
		// Re-applies the hidden navigation bar whenever the game resumes.
		hideNavKey(mactivity);

	}

	public void onStop() {
	}

	public void onDestroy() {
		if (otherAd != null) {
			otherAd.onDestroy();
		}
	}

	public void onKeyBack() {
	}

	public void pauseGame() {
	}

	public void onActivityResult(int arg0, int arg1, Intent arg2) {
	}

	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {

	}

	public void exit(ExistCallBack callBack) {
		// The base version calls exit immediately and never cancel.
		callBack.exit();
	}

	protected static Activity getContext() {
		return mactivity;
	}

	public InnerAdCallBack getAdCallBack() {
		return adCallBack;
	}

	protected ChannelPayCallBack getChannelPayBack() {
		return channelPayCallBack;
	}

	/**
	 * @param price
	 *            价格
	 * @param productName
	 *            产品名称
	 * @param payCode
	 *            计费点或产品编号
	 */
	protected void pay(String price, String productName, String payCode) {
		// Base default reports failure; a subclass that supports payment overrides this and
		// reports through getChannelPayBack.
		channelPayCallBack.payFail();

	}

	public void doChannelPay(int payIndex, ChannelPayCallBack channelPayCallBack) {
		// The callback is stored before pay runs so the result can be reported later through
		// getChannelPayBack; price, name and pay code all come from config arrays at the same
		// payIndex.
		this.channelPayCallBack = channelPayCallBack;
		pay(Utils.getConfigMapValStrArry("GOODS_PRICES", payIndex), Utils.getConfigMapValStrArry("GOODS_NAME", payIndex),
				Utils.getConfigMapValStrArry("CHANNEL_PAYCODE", payIndex));
	}

	/**
	 * 是否免广告
	 */
	public String getIsRemoveAd() {
		return Utils.getIsRemoveAd();
	}

	/**
	 * 是否自动播放视频
	 */
	public static int getIsAutoVideo() {
		return Utils.getIsAutoVideo();
	}

	private OtherAdInterface getAdInterfaceInstance() {
		return OtherAdInterface.getInstance(mactivity);
	}

	/**
	 * 显示所有插屏广告
	 */
	private void showAllIntervalAD() {
		// Interstitials proceed when the interstitial switch is "1"; otherwise the caller is told
		// the request failed.
		if("1".equals(Constants.IS_OPEN_INTERSTITIAL_AD) || getAdCallBack() == null){
			long mNowTime = System.currentTimeMillis();
			// Rate limit against the last stamp: with an interval of 30000 and 10000 elapsed,
			// 10000 < 30000, so the request fails without trying any source.
			if ((mNowTime - showAdTime) < Utils.getAdIntervalTime()) {
				if (channelAdCallBack != null) {
					channelAdCallBack.onFailed();
				}
				return;
			}
			// The time is stamped before either source is tried, so a request that then fails
			// still starts a new interval.
			showAdTime = mNowTime;
			// Trace with third-party-first off: the step stays 0, the channel popup runs and the
			// step becomes 2; if it fails, doCallBackAdSwitch(2) sets 3 and tries the third-party
			// interstitial; a further failure ends at the caller's onFailed.
			boolean showOtherInterval = showOtherIntervalAd();
			if (!showOtherInterval) {
				showChannelIntervalAd();
			}
		}else{
			Log.i(TAG, "nointad");
			if (channelAdCallBack != null) {
				channelAdCallBack.onFailed();
			}
			return;
		}
	}

	/**
	 * 内部广告结果回调
	 */
	private InnerAdCallBack adCallBack = new InnerAdCallBack() {

		@Override
		public void onCloseAd() {
			hideNavKey(getContext());
			// With IS_CLOSE_CNIAD_OPEN_OTHERIAD "1", closing an ad is handled like a failure at
			// the current interstitial step and the next source is tried after 1000 ms; otherwise
			// the caller gets onFailed.
			if("1".equals(Constants.IS_CLOSE_CNIAD_OPEN_OTHERIAD)){
				Handler handler = new Handler();
				Runnable task = new Runnable() {
					@Override
					public void run() {
						doCallBackAdSwitch(adIntervalStep);
					}
				};
				handler.postDelayed(task, 1000);
			}else{
				if (channelAdCallBack != null) {
					channelAdCallBack.onFailed();
				}
			}
		}

		@Override
		public void onShowAd(boolean success) {
			// Unless IS_FULL_SCREEN_CLICK is "0", each shown ad is passed with its success flag to
			// MndjAdInterface.
			if("0".equals(Constants.IS_FULL_SCREEN_CLICK)){
				return;
			}
			MndjAdInterface.getInstance().showClosehandle(mactivity,success,0,true,true);
		}

		@Override
		public void onFailed() {
			hideNavKey(getContext());
			// Only interstitial and video requests advance a chain here; a video failure also
			// stamps showAdTime, so it starts the interstitial interval too.
			if (adsw == OTHER_AD_SHOW) {
				doCallBackAdSwitch(adIntervalStep);
			} else if (adsw == CHANNEL_AD_SHOW) {
				showAdTime = System.currentTimeMillis();
				doCallBackAdSwitch(adVideoStep);
			}
		}

		@Override
		public void onSuccess() {
			hideNavKey(getContext());
			// Only a successful video stamps showAdTime; interstitials were stamped when
			// requested.
			if (adsw == CHANNEL_AD_SHOW) {
				showAdTime = System.currentTimeMillis();
			}
			if (channelAdCallBack != null) {
				channelAdCallBack.onSuccess();
			}
		}

		@Override
		public void onBannerFailed() {
			Log.i(TAG, "onBannerFailed!" + adBannerStep);
			// Banner failures follow the banner step: after the third-party banner (1) the channel
			// banner is tried, after the channel banner (2) the third-party one, and otherwise the
			// caller gets onFailed.
			switch (adBannerStep) {
			case OTHER_AD_SHOW:
				showChannelBannerlAd();
				break;
			case CHANNEL_AD_SHOW:
				if (!showOtherBannerAd() && channelAdCallBack != null) {
					channelAdCallBack.onFailed();
				}
				break;
			case ALL_AD_SHOW:
				if (channelAdCallBack != null) {
					channelAdCallBack.onFailed();
				}
				break;
			default:
				if (channelAdCallBack != null) {
					channelAdCallBack.onFailed();
				}
				break;
			}
		}
	};

	/**
	 * 失败回调逻辑处理
	 */
	private void doCallBackAdSwitch(int switchId) {
		// Picks the next source from the step that just failed, with adsw choosing between the
		// interstitial and video methods; step 3 ends the chain.
		switch (switchId) {
		case OTHER_AD_SHOW:
			if (adsw == OTHER_AD_SHOW) {
				showChannelIntervalAd();
			} else if (adsw == CHANNEL_AD_SHOW) {
				showChannelVideoAd();
			}
			break;
		case CHANNEL_AD_SHOW:
			if (adsw == OTHER_AD_SHOW) {
				if (!showOtherIntervalAd() && channelAdCallBack != null) {
					channelAdCallBack.onFailed();
				}
			} else if (adsw == CHANNEL_AD_SHOW) {
				showOtherVideoAd();
			}
			break;
		case ALL_AD_SHOW:
			if (channelAdCallBack != null) {
				channelAdCallBack.onFailed();
			}
			break;
		default:
			if (channelAdCallBack != null) {
				channelAdCallBack.onFailed();
			}
			break;
		}

	}

	/**
	 * 显示第三方插屏广告
	 * 
	 * @return 是否显示
	 */
	private boolean showOtherIntervalAd() {
		Log.i(TAG, "sh-ot-ad:" + adIntervalStep);
		// Unlike the video chain, the interstitial and banner chains skip third-party ads entirely
		// when IS_OPEN_OTHER_AD is not "1".
		if (!"1".equals(Constants.IS_OPEN_OTHER_AD)) {
			return false;
		}
		if (adIntervalStep == ALL_AD_SHOW) {
			return false;
		}
		if (adIntervalStep == AD_NOT_SHOW) {
			if ("1".equals(Constants.IS_FIRST_OTHER_INTERSTITIAL_AD)) {
				adIntervalStep = OTHER_AD_SHOW;
				if (otherAd != null) {
					otherAd.showInterstitialAd();
					return true;
				}
			}
		}
		// Reached with step 2 after the channel interstitial failed; the step becomes 3 so the
		// next failure ends the chain.
		if (adIntervalStep == CHANNEL_AD_SHOW) {
			adIntervalStep = ALL_AD_SHOW;
			if (otherAd != null) {
				otherAd.showInterstitialAd();
				return true;
			}
		}
		return false;
	}

	/**
	 * 显示渠道插屏广告
	 */
	private void showChannelIntervalAd() {
		// Step 3 means both sources are spent, so the failure goes back through the inner
		// callback, which with adsw 1 ends at the caller's onFailed.
		if (adIntervalStep == ALL_AD_SHOW) {
			getAdCallBack().onFailed();
			return;
		}
		if (adIntervalStep == AD_NOT_SHOW) {
			adIntervalStep = CHANNEL_AD_SHOW;
		} else if(adIntervalStep == OTHER_AD_SHOW){
			adIntervalStep = ALL_AD_SHOW;
		}
		if("1".equals(Utils.getConfigMapValStr("REMOVE_AD"))) {
			getAdCallBack().onFailed();
			return;
		}
		showPopupAD();
	}

	/**
	 * 显示所有视频广告
	 */
	private void showAllVideoAD() {
		boolean showOtherVideo = showOtherVideoAd();
		Log.i(TAG, "showOtherVideoAd:" + showOtherVideo);
		if (!showOtherVideo) {
			showChannelVideoAd();
		}
	}

	/**
	 * 显示第三方视频广告
	 * 
	 * @return 是否显示
	 */
	private boolean showOtherVideoAd() {
		if (adVideoStep == ALL_AD_SHOW) {
			getAdCallBack().onFailed();
			return false;
		}
		if (adVideoStep == AD_NOT_SHOW) {
			if ("1".equals(Constants.IS_FIRST_OTHER_VIDEO_AD)) {
				adVideoStep = OTHER_AD_SHOW;
				if (otherAd != null) {
					otherAd.showRewardVideoAd();
					return true;
				}
			}
		}
		if (adVideoStep == CHANNEL_AD_SHOW) {
			adVideoStep = ALL_AD_SHOW;
			if (otherAd != null) {
				otherAd.showRewardVideoAd();
				return true;
			}else{
				getAdCallBack().onFailed();
			}
		}
		return false;
	}

	/**
	 * 显示渠道视频广告
	 */
	private void showChannelVideoAd() {
		if (adVideoStep == ALL_AD_SHOW) {
			getAdCallBack().onFailed();
			return;
		}
		if (adVideoStep == AD_NOT_SHOW) {
			adVideoStep = CHANNEL_AD_SHOW;
		} else if (adVideoStep == OTHER_AD_SHOW) {
			adVideoStep = ALL_AD_SHOW;
		}
		// REMOVE_AD "1" turns the channel video into an immediate failure after the step has
		// advanced, so the third-party video may still be tried.
		if("1".equals(Utils.getConfigMapValStr("REMOVE_AD"))) {
			getAdCallBack().onFailed();
			return;
		}
		showVideoAD();
	}

	protected void showVideoAD() {

	}

	protected void showPopupAD() {

	}

	public static void hideNavKey(Context ctx) {
		try {
			Log.i(TAG, "hideNavKey");
			// API 12 to 18 only hide the navigation bar; 19 and above add immersive sticky mode so
			// the bars hide again after being swiped in; 11 and below are left unchanged. Any
			// exception, such as a context that is not an Activity, is only printed.
			if (Build.VERSION.SDK_INT > 11
					&& Build.VERSION.SDK_INT < 19) { // lower api
				View v = ((Activity) ctx).getWindow().getDecorView();
				v.setSystemUiVisibility(View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);
			} else if (Build.VERSION.SDK_INT >= 19) {
				((Activity) ctx).getWindow().getDecorView().setSystemUiVisibility(
						View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
						| View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
						);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

}
