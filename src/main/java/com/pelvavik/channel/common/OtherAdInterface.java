/*
 * Supplies one third-party ad object: getInstance loads a fixed concrete subclass by reflection
 * and returns it, while every base method does nothing, so calls only take effect when that
 * subclass overrides them.
 */
package com.pelvavik.channel.common;

import android.app.Activity;
import android.util.Log;

/**
 * 第三方广告统一接口
 * 
 *
 */
public class OtherAdInterface {
	protected static final String TAG = "OtherAdInterface";
	private static OtherAdInterface otherAdInterface;
	public static Activity mactivity;
	
	
	public static synchronized OtherAdInterface getInstance(Activity activity) {
		// Overwritten on each call so the subclass sees the current activity; a failed load leaves
		// the instance null, so null is returned and the next call retries.
		mactivity = activity;
		if (otherAdInterface == null) {
			try {
				otherAdInterface = (OtherAdInterface) Class.forName("com.dormera.ad.other.FtlOtherAd").newInstance();
				Log.i(TAG, "otherAdInterface:"+otherAdInterface.getClass().getName());
			} catch (Exception e) {
				Log.e(TAG, "初始化第三方广告SDK失败！");
				e.printStackTrace();
			}
		}
		
		return otherAdInterface;
	}
	
	public void initOtherAd(){
		
	}
	
	//关闭横幅广告
	public void dismissBanner(){}
	
	//插屏广告
	public void showInterstitialAd(){}
	
	//激励视频广告
	public void showRewardVideoAd(){}
	
	//横幅广告
	public void showBanner(){}
	
	public void onDestroy(){}

	
}
