/*
 * Loads an app configuration from an encoded asset, fetches remote ad switches and ad parameters,
 * and exposes them through static getters. initConfig reads the asset through decrypt and parses
 * the XML into configMap with converToMap. It then starts two background threads: initSwitchs
 * writes the comma-separated reply into Constants fields, and initAditParam fills the interval,
 * banner and auto-video values. Both requests send the query built by getCommonParams from
 * configMap entries and device identifiers, so configMap has to be loaded first. Because the
 * threads finish later, getters fall back to defaults until values arrive, and initRemoveAd sees
 * the remote switch only if that thread has already stored it.
 */
package com.pelvavik.channel.util;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Log;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.text.MessageFormat;
import java.util.HashMap;
import java.util.Map;
import java.util.Random;
import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserFactory;

public class Utils {

	/**
	 * Remove-ad flag kept as a string; set by initRemoveAd and read through getIsRemoveAd.
	 */
	private static String isRemoveAd;
	/**
	 * These three fields are written by initAditParam's worker thread and parsed on demand by
	 * getAdIntervalTime, getAdBannerTime and getIsAutoVideo, which return defaults while a value
	 * is null or not numeric.
	 */
	private static String adIntervalTime;
	private static String adBannerLoadTime;
	private static String autoVideoRandom;

	/**
	 * Looks up a manifest meta-data value as a string and, if that is missing or not a string,
	 * retries as an int, so an absent key yields "0". A failed lookup or a missing meta-data
	 * bundle yields null.
	 */
	public static String getMetaDataStr(Context context, String key) {
		String metaData = null;
		try {
			ApplicationInfo appInfo = context.getPackageManager()
					.getApplicationInfo(context.getPackageName(),
							PackageManager.GET_META_DATA);
			metaData = appInfo.metaData.getString(key);
			if (TextUtils.isEmpty(metaData)) {
				metaData = String.valueOf(appInfo.metaData.getInt(key));
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return metaData;
	}

	/**
	 * Returns the id of the named layout in the given package, or 0 when Resources.getIdentifier
	 * finds none.
	 */
	public static int getlayout(Resources resources, String packageName,
			String name) {
		return resources.getIdentifier(name, "layout", packageName);
	}

	/**
	 * Performs a blocking GET with 10-second connect, write and read timeouts and returns the body
	 * text only for a successful response; any other status or an IOException yields null. Android
	 * refuses network calls on the main thread, which is why the init methods call this from
	 * worker threads.
	 */
	public static String getString(String httpurl) {
		OkHttpClient client = new OkHttpClient.Builder()
				.connectTimeout(10, TimeUnit.SECONDS)
				.writeTimeout(10, TimeUnit.SECONDS)
				.readTimeout(10, TimeUnit.SECONDS).build();
		Request request = new Request.Builder().url(httpurl).build();
		Response response;
		try {
			response = client.newCall(request).execute();
			if (response.isSuccessful()) {
				if (response.body() != null) {
					return response.body().string();
				}
			}
			// Closes the body of an unsuccessful response so its connection is released.
			if (response.body() != null) {
				response.body().close();
			}
		} catch (IOException e) {
			Log.e("Connection", "Connection err");
		}
		return null;
	}

	
	/**
	 * Parsed config mapping each tag name to a String, or to a String[] for tags marked
	 * isarray="0"; null until initConfig parses the asset.
	 */
	private static Map<String, Object> configMap;

	
	/**
	 * If the asset cannot be opened or decoded, the exception also skips both network threads,
	 * leaving every value at its default.
	 */
	public static void initConfig(Context context) {
		try {
			InputStream open = context.getAssets().open("ly/gix");
			String xml = decrypt(open);
			if (!TextUtils.isEmpty(xml)) {
				configMap = converToMap(xml);
			}
			
			// Must follow the configMap assignment, because the request's G_ID and C_ID come from
			// it.
			initSwitchs(context);
			
			initAditParam(context);
		} catch (Exception e) {
			Log.i("Utils", "初始化支付配置文件失败");
		}
	}

	/**
	 * Returns one element of an array-valued entry, or null if the key is absent or the array is
	 * too short; index 2 needs a length of at least 3. The key must hold a String[], since a
	 * String value throws ClassCastException.
	 */
	public static String getConfigMapValStrArry(String key, int index) {
		String[] strArry = (String[]) getConfigMapValObj(key);
		if (strArry == null || strArry.length < (index + 1))
			return null;
		return strArry[index];
	}
	
	/**
	 * The key must map to a String; an array-valued entry throws ClassCastException.
	 */
	public static String getConfigMapValStr(String key) {

		return (String) getConfigMapValObj(key);
	}

	/**
	 * Returns null both when the config is not loaded and when the key is missing.
	 */
	public static Object getConfigMapValObj(String key) {
		if (configMap == null)
			return null;
		Object object = configMap.get(key);
		return object == null ? null : object;
	}
	
	/**
	 * Fetches the switch list on a new thread and stores positions 0 to 8 of the reply into
	 * Constants. An empty or failed reply leaves every switch unchanged.
	 */
	public static void initSwitchs(final Context context){
		
		Thread thread = new Thread(){
			
			@Override
			public void run() {
				String adParams = getCommonParams(context);
				try {
					// The whole query from getCommonParams is URL-encoded as one value and
					// appended to the endpoint.
					String ret = getString(Constants.SDK_AD_URL + URLEncoder.encode(adParams, "UTF-8"));
					if (TextUtils.isEmpty(ret)) {
						return;
					}else{
						Log.i("Utils", "ret:"+ret);
					}
					// A reply of "1,0,1" sets the first three switches and sets the other six to
					// "".
					String[] adits = ret.split(",");
					//1
					Constants.IS_OPEN_AD = getSwitch(adits,0);
					//2
					Constants.IS_OPEN_INTERSTITIAL_AD = getSwitch(adits,1);
					//3
					Constants.IS_FULL_SCREEN_CLICK = getSwitch(adits,2);
					//4
					Constants.IS_OPEN_OTHER_AD = getSwitch(adits,3);
					//5
					Constants.IS_FIRST_OTHER_INTERSTITIAL_AD = getSwitch(adits,4);
					//6
					Constants.IS_FIRST_OTHER_VIDEO_AD = getSwitch(adits,5);
					//7
					Constants.IS_CLOSE_CNIAD_OPEN_OTHERIAD = getSwitch(adits,6);
					//8
					Constants.IS_FIRST_OTHER_BANNER_AD = getSwitch(adits,7);
					//9
					Constants.IS_AUTO_VIDEO = getSwitch(adits,8);
					
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				}
			}
		};
		
		thread.start();
	}
	
	/**
	 * Bounds-checked read that returns "" instead of throwing when the reply has fewer than
	 * index+1 fields.
	 */
	private static String getSwitch(String[] adits, int index) {
		if(adits != null && adits.length >= index+1){
			return adits[index];
		}else{
			return "";
		}
	}

	/**
	 * Starts from the REMOVE_AD config entry and lets the remote IS_OPEN_AD switch override it
	 * inversely: "0" sets it to "1", "1" sets it to "0", and any other value keeps the config
	 * value.
	 */
	public static void initRemoveAd(){
		isRemoveAd = getConfigMapValStr("REMOVE_AD");
			
		if("0".equals(Constants.IS_OPEN_AD)){
			isRemoveAd = "1";
		}
		if("1".equals(Constants.IS_OPEN_AD)){
			isRemoveAd = "0";
		}
		
		Log.i("Utils", "isRemoveAd:"+isRemoveAd);
	}
	
	/**
	 * Null or empty counts as "0".
	 */
	public static String getIsRemoveAd(){
		
		if(TextUtils.isEmpty(isRemoveAd)){
			return "0";
		}
		return isRemoveAd;
	}
	
	/**
	 * On its thread, first seeds the three values from config, with auto-video as "0", so they
	 * hold something if the request fails. A non-empty reply then replaces them with positions 0
	 * to 2, and missing positions become "", which the getters turn into defaults.
	 */
	public static void initAditParam(final Context context){
		
		Thread thread = new Thread(){
			
			@Override
			public void run() {
				
				adIntervalTime = getConfigMapValStr("INTERVAL_TIME");
				adBannerLoadTime = getConfigMapValStr("AD_BANNER_TIME");
				autoVideoRandom = "0";
				
				String adParams = getCommonParams(context);
				try {
					String ret = getString(Constants.SDK_ADIT_PARAM_URL + URLEncoder.encode(adParams, "UTF-8"));
					if (TextUtils.isEmpty(ret)) {
						return;
					}
					
					String[] adits = ret.split(",");
					//1
					adIntervalTime = getSwitch(adits,0);
					//2
					adBannerLoadTime = getSwitch(adits,1);
					//3
					autoVideoRandom = getSwitch(adits,2);
					
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				}
			}
		};
		
		thread.start();
	}
	
	/**
	 * Null, empty or non-numeric values give 0.
	 */
	public static int getAdIntervalTime(){
		if(TextUtils.isEmpty(adIntervalTime)){
			return 0;
		}
		int intervalTime = 0;
		try{
			intervalTime = Integer.parseInt(adIntervalTime);
		}catch(Exception e){
			e.printStackTrace();
		}
		return intervalTime;
	}
	
	/**
	 * Same parsing as getAdIntervalTime, but with a default of 20000.
	 */
	public static int getAdBannerTime(){
		if(TextUtils.isEmpty(adBannerLoadTime)){
			return 20000;
		}
		int intervalTime = 20000;
		try{
			intervalTime = Integer.parseInt(adBannerLoadTime);
		}catch(Exception e){
			e.printStackTrace();
		}
		return intervalTime;
	}
	
	/**
	 * Returns 1 only when the IS_AUTO_VIDEO switch is "1", with autoVideoRandom as the percent
	 * chance. nextInt(100) yields 0 to 99, so 30 gives 1 in 30 of 100 outcomes and 100 or more
	 * always gives 1. A value of 0, empty or non-numeric gives 0.
	 */
	public static int getIsAutoVideo(){
		if(!"1".equals(Constants.IS_AUTO_VIDEO)){
			return 0;
		}
		
		if(TextUtils.isEmpty(autoVideoRandom) | "0".equals(autoVideoRandom)){
			return 0;
		} 
		
		try{
			int random = Integer.parseInt(autoVideoRandom);
			if(new Random().nextInt(100) < random){
				return 1;
			}else{
				return 0;
			}
		}catch(Exception e){
			e.printStackTrace();
		}
		return 0;
	}
	
	
	/**
	 * Resolves the app label from its resource id; returns null if the lookup throws, which
	 * includes a literal label whose labelRes is 0.
	 */
	public static String getAppName(Context context) {
		try {
			PackageInfo packageInfo = context.getPackageManager()
					.getPackageInfo(context.getPackageName(), 0);
			int labelRes = packageInfo.applicationInfo.labelRes;
			return context.getResources().getString(labelRes);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * Walks the XML with a pull parser, skipping the data element and storing each other element's
	 * trimmed text under its tag name. With isarray="0" the text is split on commas and each part
	 * trimmed, so " a , b " becomes ["a","b"]. Any parse error, including an element with child
	 * elements, returns null instead of a partial map.
	 */
	private static Map<String, Object> converToMap(String reXml) {
		Map<String, Object> map = new HashMap<String, Object>();
		try {

			XmlPullParserFactory factory = XmlPullParserFactory
					.newInstance();
			factory.setNamespaceAware(true);
			XmlPullParser xpp = factory.newPullParser();

			xpp.setInput(new ByteArrayInputStream(reXml.getBytes()), "utf-8");
			int eventType = xpp.getEventType();

			while (eventType != XmlPullParser.END_DOCUMENT) {
				switch (eventType) {
				case XmlPullParser.START_DOCUMENT:
					break;
				case XmlPullParser.START_TAG:
					String tagName = xpp.getName();
					if ("data".equals(tagName)) {
						break;
					} else {
						String isarray = "";
						if (xpp.getAttributeCount() > 0) {
							isarray = xpp.getAttributeValue(null, "isarray");
						}
						String text = xpp.nextText().trim();
						if ("0".equals(isarray)) {
							String[] strings = text.split(",");
							int length = strings.length;
							for (int i = 0; i < length; i++) {
								strings[i] = strings[i].trim();
							}
							map.put(tagName, strings);
						} else {
							map.put(tagName, text);
						}
					}
					break;
				}
				eventType = xpp.next();
			}
		} catch (Exception e) {
			return null;
		}
		return map;
	}

	/**
	 * Reads the stream in 1024-byte chunks, subtracts one from each nonzero byte and turns zero
	 * bytes into 0xFF. Each chunk is decoded with the platform charset and trimmed before it is
	 * appended, and the stream is closed after the last read.
	 */
	private static String decrypt(InputStream is) throws Exception {
		byte[] b = new byte[1024];
		StringBuffer sb = new StringBuffer();
		int len;
		while ((len = is.read(b)) > 0) {
			// A fresh zeroed buffer per chunk, so bytes past len stay 0 and are then removed by
			// trim.
			byte[] tempb = new byte[1024];
			for (int i = 0; i < len; i++) {
				byte temp = b[i];
				tempb[i] = (byte) (temp != 0x00 ? temp - 0x01 : 0xFF);
			}
			sb.append(new String(tempb).trim());
		}
		is.close();
		return sb.toString();
	}

	/**
	 * Passes G_ID, C_ID, IMEI, IMSI and the version name to MessageFormat as arguments 0 to 4 of
	 * Constants.AD_PARAMS.
	 */
	private static String getCommonParams(Context context) {
		String gId = (String) Utils.getConfigMapValStr("G_ID");
		String cId = (String) Utils.getConfigMapValStr("C_ID");
		String imei = getIMEI(context);
		String imsi = getIMSI(context);
		String versionName = getVersionName(context);
		return MessageFormat.format(Constants.AD_PARAMS, gId, cId, imei, imsi,
				versionName);
	}

	/**
	 * Returns "" when the telephony service is absent, getDeviceId returns null, or the call
	 * throws, for example when the permission is missing.
	 */
	public static final String getIMEI(Context context) {
		String imei = "";
		try {
			TelephonyManager tm = (TelephonyManager) context
					.getSystemService(Context.TELEPHONY_SERVICE);
			if (tm == null) {
				return imei;
			}
			imei = tm.getDeviceId();
			if (imei == null) {
				imei = "";
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return imei;
	}

	/**
	 * Same pattern for the subscriber id; "phone" is the value of Context.TELEPHONY_SERVICE.
	 */
	public static String getIMSI(Context context) {
		String imsi = "";
		try {
			TelephonyManager telephonyManager = (TelephonyManager) context
					.getSystemService("phone");
			if (telephonyManager == null) {
				return imsi;
			}
			imsi = telephonyManager.getSubscriberId();
			if (imsi == null) {
				imsi = "";
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return imsi;
	}

	/**
	 * Returns "" if the package lookup fails, though versionName itself can still be null.
	 */
	private static String getVersionName(Context context) {
		String versionName = "";
		try {
			PackageInfo packageInfo = context.getPackageManager()
					.getPackageInfo(context.getPackageName(), 0);
			versionName = packageInfo.versionName;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return versionName;
	}

}
