/*
 * Static Android helpers used across the SDK. They build MD5-signed query strings from sorted
 * parameter maps, read device identifiers and network state, scale dp sizes by a screen-width
 * bucket, run DES string encryption with Base64, hash package signing keys and files, and report
 * stat events. Static caches (IMEI, IMEI hash, phone number, screen scale, Android 9 flag) are
 * filled lazily on first use and then reused by later calls. getCommonParams gathers the device
 * and app values that signParams and buildSignedQuery turn into a signed request. The methods at
 * the end only forward to the ones above under other names.
 */
package com.qihoo.gamecenter.sdk.common.util;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Debug;
import android.os.IBinder;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Toast;

import com.qihoo.apksign.ApkSignatureChecker;
import com.qihoo.gamecenter.sdk.common.AppConfig;
import com.qihoo.gamecenter.sdk.common.SDKVersion;
import com.qihoo.gamecenter.sdk.common.crypto.KeyProvider;
import com.qihoo.gamecenter.sdk.common.report.ErrorReporter;
import com.qihoo.gamecenter.sdk.common.validate.DefaultCookies;
import com.qihoo.gamecenter.sdk.common.web.view.WebViewEx;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileReader;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.lang.reflect.Method;
import java.net.InetAddress;
import java.net.URLEncoder;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.security.spec.AlgorithmParameterSpec;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Random;
import java.util.TreeMap;
import java.util.regex.Pattern;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint("DefaultLocale")
public class AppInfo {

	/**
	 * Uppercase digits, so every hex string built by bytesToHex (MD5 digests, random keys,
	 * signature hashes) comes out uppercase; buildSignedQuery lowercases its sign afterwards.
	 */
	private static final char HEX_DIGITS[] = { '0', '1', '2', '3', '4', '5',
            '6', '7', '8', '9', 'A', 'B', 'C', 'D', 'E', 'F' };
	public static int getSdkVersionCode(){
        return SDKVersion.SDK_NEW_VERSION_CODE;
    }

    /**
     * Joins the version name and code, so name "2.1" with code 35 gives "V2.1_35".
     */
    public static String getSdkVersionTag(){
        return "V" + SDKVersion.SDK_NEW_VERSION_NAME + "_" + SDKVersion.SDK_NEW_VERSION_CODE;
    }
	/* 通过名字获取Icon资源 */
	public static int getIconResId(String icon, Context context,
			boolean showLauncherIcon) {
		// Looks the name up as a drawable in the app's own package and returns 0 when it is not
		// found; a null context also returns 0 without any lookup.
		int resid = 0;
		if (context == null)
			return resid;

		String pkgName = context.getApplicationContext().getPackageName();
		try {
			resid = context.getResources().getIdentifier(icon, "drawable",
					pkgName);
		} catch (Exception e) {
			CommonLog.error("Utils", e);
		} catch (Error e) {
			CommonLog.error("Utils", e);
		}
		CommonLog.debug("Utils", "icon: " + icon + ", id: " + resid);
		// The launcher-icon fallback runs only when the named drawable was missing and the caller
		// asked for it, so a found drawable always wins.
		if (resid == 0 && showLauncherIcon) {
			try {
				PackageManager pm = context.getPackageManager();
				PackageInfo pi = pm.getPackageInfo(pkgName, 0);
				// An app without an icon reports 0 here, which keeps resid at 0 rather than taking
				// that value.
				if (pi.applicationInfo.icon > 0) {
					resid = pi.applicationInfo.icon;
				}
				CommonLog.debug("Utils", "pkg: " + pkgName + ","
						+ "applicationInfo.icon, id: " + resid);
			} catch (Exception e) {
				CommonLog.error("Utils", e);
			} catch (Error e) {
				CommonLog.error("Utils", e);
			}
		}
		return resid;
	}

	/**
	 * 将参数map中非空的值去空格后按键名顺序编码拼接成查询串；把各值（"0"除外）以#连接并追加appSecret后做md5得到sign，
	 * sign写回map并追加到查询串末尾。
	 */
    public static String buildSignedQuery(TreeMap map, String appSecret) {
		// Keys come out in the TreeMap's order and must be Strings, as must the values, because
		// both are cast without a check. For example, {a:"1", b:" x ", c:"0"} with secret "S"
		// signs "1#x#S" and returns "a=1&b=x&c=0&sign=" followed by the lowercase MD5. A null map
		// returns an empty string.
		StringBuilder sb = new StringBuilder();
		if (map != null) {
			// 用于签名
			StringBuilder sb2 = new StringBuilder();
			//获取 TreeMap 中的 Iterator 迭代器
			Iterator it = map.keySet().iterator();
			while (it.hasNext()) {
				String key = (String) it.next();
				CommonLog.debug("Utils", "key=", key);
				// Empty keys, null or empty values, and values that are blank after trimming are
				// skipped entirely, so they appear neither in the query nor in the signed string.
				if (!TextUtils.isEmpty(key)) {
					String raw_value = (String) map.get(key);
					CommonLog.debug("Utils", "raw__value=", raw_value);
					if (!TextUtils.isEmpty(raw_value)) {
						String value = raw_value.trim();
						CommonLog.debug("Utils", "trim_value=", value);
						if (!TextUtils.isEmpty(value)) {
							try {
								String encodeValue = URLEncoder.encode(
										value, "UTF-8");
								sb.append(key);
								sb.append('=');
								sb.append(encodeValue);
								sb.append('&');

								// A "0" value still goes into the query but is left out of the
								// signed string, so the server side must drop it the same way for
								// the sign to match.
								if (!value.equals("0")) {
									sb2.append(value);
									sb2.append('#');
								}
							} catch (UnsupportedEncodingException e) {
								CommonLog.error("Utils", e.toString());
							}
						}
					}
				}
			}
			// If no pair survived, the result is empty, no sign is computed and the map is left
			// untouched.
			if (sb.length() > 0) {
				sb2.append(appSecret);
				CommonLog.debug("Utils", "unsignedValues=", sb2.toString());
				// 签名
				try {
					// md5String gives uppercase hex, which URL encoding leaves as is, so the
					// lowercase call is what actually changes the sign's case.
					String sign = URLEncoder.encode(
							md5String(sb2.toString()), "UTF-8")
							.toLowerCase();
					// Writing the sign back lets callers such as signParams send it in other
					// forms, but it replaces any "sign" entry already in the map.
					map.put("sign", sign);
					// The loop leaves a trailing '&' after the last pair, which the sign parameter
					// then closes.
					sb.append("sign=");
					sb.append(sign);
				} catch (UnsupportedEncodingException e) {
					CommonLog.error("Utils", e.toString());
				}
			}
		}
		return sb.toString();
	}

	/**
	 * Set by callers elsewhere and read by saveBiggestPayTime; 0 means there is nothing to
	 * persist.
	 */
	public static long lastBiggestPayRecordTime = 0;


    /**
     * Cuts at the first '.', removes commas, then falls back to extractDigits when other
     * characters remain. "1,234.56" becomes "1,234", then "1234", giving 1234; "-5" keeps its sign
     * through extractDigits and gives -5. Empty input, a leading '.', or any parse failure such as
     * a value past the long range all return 0.
     */
    public static long toLongValue(String s) {
		long longValue = 0;
		try {
			if (!TextUtils.isEmpty(s) && !s.startsWith(".")) {
				int index = s.indexOf(".");
				if (index > 0) {
					s = s.substring(0, index);
				}
				s = s.replaceAll(",", "");
				CommonLog.debug("Utils", "--> toLong(String s)： ", s);
				
				if (!TextUtils.isDigitsOnly(s)) {
					s = extractDigits(s);
				}
				longValue = Long.valueOf(s);
			}
		} catch (Exception e) {
			CommonLog.error("Utils", e.toString());
		}
		return longValue;
	}

	/**
	 * Falls back to the input itself when no digest could be made, so a caller can get plain text
	 * back instead of a hash; a null input throws.
	 */
	public static String md5String(String srcString) {
		// getBytes uses the platform default charset, so non-ASCII input hashes according to that
		// charset.
		String ret = md5Digest(srcString.getBytes());
		if (TextUtils.isEmpty(ret)) {
			ret = srcString;
		}
		return ret;
	}

	/**
	 * Returns null only when the MD5 algorithm is unavailable; md5String relies on that null to
	 * trigger its fallback.
	 */
	private static String md5Digest(byte[] b) {
		String result = null;
		try {
			MessageDigest digest = MessageDigest.getInstance("MD5");
			digest.update(b);
			result = bytesToHex(digest.digest());
		} catch (NoSuchAlgorithmException e) {
			CommonLog.error("Utils", e.toString());
		}
		return result;
	}

	/**
	 * Writes two digits per byte, high nibble first; the masks drop Java's sign extension, so byte
	 * -1 becomes "FF" and 0x3A becomes "3A".
	 */
	public static String bytesToHex(byte[] byteArray) {
		int length = byteArray.length;
		StringBuilder sb = new StringBuilder(length * 2);
		for (int j = 0; j < length; j++) {
			sb.append(HEX_DIGITS[(byteArray[j] & 0xf0) >>> 4]);
			sb.append(HEX_DIGITS[byteArray[j] & 0xf]);
		}
		return sb.toString();
	}

	/**
	 * 0 means not yet computed. Only initScreenScale writes it, and every value it writes is at
	 * least 1.
	 */
	private static float screenScale = 0;

	// 按屏幕dp宽度分档计算缩放系数
	public static void initScreenScale(Context context) {
		// Picks a target rate from the width bucket and divides it by density only when the target
		// is the larger. A 1280x800 dp landscape screen at density 1.5 uses w = 853, so the rate
		// is 2.25 / 1.5 = 1.5. A 360 dp portrait phone at density 3 stays at 1.
		float rate = 1.0f;
		int w = 0;
		int arr[] = getScreenDpSize(context);
		// Width greater than height is treated as landscape, and only two thirds of that width
		// count toward the bucket.
		if (arr[0] > arr[1]) // 进入宽屏
		{
			w = arr[0] * 2 / 3; // 横屏的宽缩放系数为2/3
		} else {
			w = arr[0];
		}
		float defaultRate = 1.0f;
		if (w < 480) {
			defaultRate = 1.0f;
		} else if (w < 600) {
			defaultRate = 1.5f;
		} else if (w < 720) {
			defaultRate = 1.875f;
		} else {
			defaultRate = 2.25f;
		}
        DisplayMetrics displayMetrics = context.getResources().getDisplayMetrics();
		float density = displayMetrics.density;
		// Densities below 1 and densities at or above the bucket rate both leave the factor at 1,
		// so the scale never shrinks sizes.
		if (density >= 1.0f) {
			if (defaultRate > density) {
				rate = defaultRate / density;
			}
		} else {
			rate = 1.0f;
		}
		screenScale = rate;
	}

	public static float getScreenScale(Context context) {
		// Computes lazily on first use; the result is reused afterwards unless initScreenScale is
		// called again, for example after a display change.
		if (screenScale <= 0) {
			initScreenScale(context);
		}
		return screenScale;
	}

	public static float scaleFloat(Context context, float num) {
		// Applies only the screen scale, not density; spToPx forwards here.
		return num * getScreenScale(context);
	}

	/**
	 * dps needs be converted to pixels according to DisplayMetrics
	 */
	public static int dpToPixels(Context context, float dps) {
		// The dp value is scaled first, then converted by density, then truncated: 10 dp with
		// scale 1.5 and density 1.5 gives 22.5 px, which becomes 22.
		return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dps
				* getScreenScale(context), context.getResources()
				.getDisplayMetrics());
	}

	/**
	 * 从字符串中提取数字
	 * 
	 * @param str
	 *            原始字符串
	 * @return 包含数字字符的字符串，此字符串不一定立即可用于数字变换，还需要字符串处理
	 */
	public static String extractDigits(String str) {
		// Keeps every ASCII digit in order and drops everything else, including decimal points, so
		// "1.5" gives "15". A minus sign survives only as the very first character: "-1a2" gives
		// "-12", and "abc" gives "0". A null input throws.
		StringBuilder sb = new StringBuilder();

		boolean isNeedReturnNegative = str.startsWith("-") ? true : false;
		int len = str.length();
		for (int i = 0; i < len; i++) {
			char c = str.charAt(i);
			if (c >= '0' && c <= '9') {
				sb.append(c);
			}
		}
		if (sb.toString().length() <= 0)
			return "0";

		if (isNeedReturnNegative)
			return "-" + sb.toString();

		return sb.toString();
	}


	/**
	 * 返回网络类型：0：不可用， 1：wifi， 2：wap, 3：3g，4：cwap，5： 2g
	 */
	public static int getNetworkType(Context context) {
		// Only the active network counts. Non-Wi-Fi, non-mobile types, mobile subtypes not listed
		// below, and any exception all leave the result at 0.
		int netType = 0;
		try {
			ConnectivityManager cm = (ConnectivityManager) context
					.getSystemService(Context.CONNECTIVITY_SERVICE);
			NetworkInfo activeNetworkInfo = cm.getActiveNetworkInfo();
			if (activeNetworkInfo != null && activeNetworkInfo.isAvailable()) {
				// The extra-info text is the only input to the wap or non-wap split inside each
				// mobile group.
				String extraInfo = activeNetworkInfo.getExtraInfo();
				CommonLog.debug("Utils", "extraInfo=", extraInfo);
				int type = activeNetworkInfo.getType();
				// 判断是wifi还是外部网络
				if (type == ConnectivityManager.TYPE_WIFI) {
					netType = 1;
				} else if (type == ConnectivityManager.TYPE_MOBILE) {
					type = activeNetworkInfo.getSubtype();
					// The first subtype group maps to 5 or 4 through getGprsNetType; the second
					// group, which includes LTE, maps to 3 or 2 through getThreeGNetType.
					switch (type) {
					case TelephonyManager.NETWORK_TYPE_GPRS:
					case TelephonyManager.NETWORK_TYPE_EDGE:
					case TelephonyManager.NETWORK_TYPE_CDMA:
					case TelephonyManager.NETWORK_TYPE_1xRTT:
						netType = getGprsNetType(extraInfo);
						break;
					case TelephonyManager.NETWORK_TYPE_EHRPD:
					case TelephonyManager.NETWORK_TYPE_EVDO_0:
					case TelephonyManager.NETWORK_TYPE_EVDO_A:
					case TelephonyManager.NETWORK_TYPE_EVDO_B:
					case TelephonyManager.NETWORK_TYPE_HSDPA:
					case TelephonyManager.NETWORK_TYPE_HSPA:
					case TelephonyManager.NETWORK_TYPE_HSPAP:
					case TelephonyManager.NETWORK_TYPE_HSUPA:
					case TelephonyManager.NETWORK_TYPE_UMTS:
					case TelephonyManager.NETWORK_TYPE_LTE:
						netType = getThreeGNetType(extraInfo);
						break;
					default:
						break;
					}
				}
			}
		} catch (Exception e) {
		}
		return netType;
	}

	/**
	 * Matches "wap" in any case. "MyWAP" gives 4, while "internet" or a null value gives 5.
	 */
	private static int getGprsNetType(String extraInfo) {
		int ret = 5;
		if (extraInfo != null) {
			extraInfo = extraInfo.toLowerCase();
			if (extraInfo != null && extraInfo.contains("wap")) {
				ret = 4;
			}
		}
		return ret;
	}

	/**
	 * Same rule as getGprsNetType with different codes: "wap" in the text gives 2, otherwise 3.
	 */
	private static int getThreeGNetType(String extraInfo) {
		int ret = 3;
		if (extraInfo != null) {
			extraInfo = extraInfo.toLowerCase();
			if (extraInfo != null && extraInfo.contains("wap")) {
				ret = 2;
			}
		}
		return ret;
	}

	/**
	 * 隐藏软键盘
	 */
	public static void hideSoftInput(Context context) {
		// The context must be an Activity because it is cast; with no focused view nothing
		// happens, and flags 0 hide the keyboard however it was opened.
		InputMethodManager imm = (InputMethodManager) context
				.getSystemService(Context.INPUT_METHOD_SERVICE);
		View view = ((Activity) context).getCurrentFocus();
		if (view != null)
			imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
	}

	/**
	 * HIDE_NOT_ALWAYS leaves a keyboard the user explicitly forced open, unlike the Context
	 * overload; both the input manager and the window token are null-checked.
	 */
	public static void hideSoftInput(Activity activity) {
		InputMethodManager imm = (InputMethodManager) activity
				.getSystemService(Context.INPUT_METHOD_SERVICE);
		View view = activity.getCurrentFocus();

		if (view != null && imm != null) {
			IBinder binder = view.getWindowToken();
			if (binder != null) {
				imm.hideSoftInputFromWindow(binder,
						InputMethodManager.HIDE_NOT_ALWAYS);
			}
		}
	}

	/**
	 * 获取屏幕宽高
	 * 
	 * @param context
	 * @return [0]：宽度，[1]：高度
	 */
	public static int[] getScreenDpSize(Context context) {
		// Divides pixels by density and truncates, so 1080x1920 px at density 3 gives [360, 640].
		// The values follow the current orientation of the DisplayMetrics.
		DisplayMetrics dm = context.getResources().getDisplayMetrics();
		int pWidth = dm.widthPixels;
		int pHeight = dm.heightPixels;

		float density = dm.density;
		return new int[] { (int) (pWidth / density),
				(int) (pHeight / density) };
	}

	/**
	 * Persists only when the in-memory time is positive and newer than the stored one, so the
	 * stored value never moves backwards; commit writes synchronously.
	 */
	public static void saveBiggestPayTime(Context context) {
		if (AppInfo.lastBiggestPayRecordTime > 0) {
			if (AppInfo.lastBiggestPayRecordTime > AppInfo
					.loadBiggestPayTime(context)) {
				SharedPreferences sd = PreferenceManager
						.getDefaultSharedPreferences(context);
				SharedPreferences.Editor editor = sd.edit();
				editor.putLong("last_biggest_payrecord_item_time",
						AppInfo.lastBiggestPayRecordTime);
				editor.commit();
			}
		}
	}

	/**
	 * Reads the same preference key that saveBiggestPayTime writes; it returns 0 when nothing was
	 * ever stored.
	 */
	public static long loadBiggestPayTime(Context context) {
		SharedPreferences sd = PreferenceManager
				.getDefaultSharedPreferences(context);
		return sd.getLong("last_biggest_payrecord_item_time", 0);
	}

	public static boolean isProxyNetwork(Context context) {
		int networkType = AppInfo.getNetworkType(context);
		// 4 and 2 are the two wap codes from getGprsNetType and getThreeGNetType.
		return 4 == networkType
				|| 2 == networkType;
	}

	public static void showToastForType(Context context, int type,
			String content, boolean showNotice) {
		// Types 1 to 4 show a toast only in debug builds, type 5 only when showNotice is set, and
		// any other type shows nothing.
		switch (type) {
		case 1:
		case 2:
		case 3:
		case 4:
			if (DebugFlags.enabled) {
				ToastUtil.showToastWithGravity(context, content, Toast.LENGTH_SHORT, Gravity.BOTTOM);
			}
			break;
		case 5:
			if (showNotice) {
				ToastUtil.showToastWithGravity(context, content, Toast.LENGTH_SHORT, Gravity.BOTTOM);
			}
		// Type 5 reaches this label after its toast, but the label only breaks, so nothing more
		// happens.
		default:
			break;
		}
	}


    /**
     * Holds the last IMEI read; an empty or null value makes the next getImei call query the
     * telephony service again.
     */
    private static String cachedImei;

    /**
     * Any exception from the telephony service, such as one thrown when the phone-state permission
     * is missing, is swallowed and the method returns null.
     */
    public static String getImei(Context context) {
		if (!TextUtils.isEmpty(cachedImei)) {
			return cachedImei;
		}
		String imei = null;
		if (context != null) {
			try {
				TelephonyManager tm = (TelephonyManager) context
						.getSystemService(Context.TELEPHONY_SERVICE);
				if (tm != null) {
					imei = tm.getDeviceId();
					cachedImei = imei;
				}
			} catch (Exception e) {			    
			}
		}
		CommonLog.debug("Utils", "imei=", imei);
        
		return imei;
	}

	/**
	 * Reads the hidden system-property API by reflection; any failure returns an empty string. The
	 * class object is passed as the receiver because the method is static.
	 */
	public static String getSerialNo() {
        String serialNo = "";
        try {
            Class<?> c = Class.forName("android.os.SystemProperties");
            Method get = c.getMethod("get", String.class);
            serialNo = (String) get.invoke(c, "ro.serialno");
        } catch (Exception e) {
        }
        return serialNo;
    }

    public static String getAndroidId(Context context) {
        // Reads ANDROID_ID through Settings.System; a null context throws here.
        return Settings.System.getString(context.getContentResolver(), Settings.System.ANDROID_ID);
    }

    // 获取加密的手机信息
    public static String getEncryptedDeviceInfo(Context context) {
        // 手机系统
        String osVersion = SystemPropertyWrap.getProperty("ro.build.uiversion");
        // 手机品牌
        String deviceBrand = android.os.Build.BRAND;
        // 手机型号
        String deviceModel = android.os.Build.MODEL;
        // 手机设备号
        String m2 = HashUtil.md5(getDeviceId(context) + getAndroidId(context) + getSerialNo());
        // The hash covers getDeviceId, the Android ID and the serial joined with no separator, so
        // a null part is concatenated as the text "null"; getM2 builds the same hash.
        CommonLog.debug("Utils", "m2=", m2);

        // A JSONException while filling the object is only logged, so the encrypted JSON may lack
        // fields that were never added.
        JSONObject deviceInfo = new JSONObject();

        try {
            deviceInfo.put("os_version", osVersion);
            deviceInfo.put("device_brand", deviceBrand);
            deviceInfo.put("device_model", deviceModel);
            deviceInfo.put("device_id", m2);
        } catch (JSONException e) {
            CommonLog.warn("Utils", e.toString());
        }

        String infoStr = deviceInfo.toString();
        CommonLog.debug("Utils", "deviceInfo=", infoStr);
        // The whole JSON string is encrypted by the KeyProvider singleton, and its result is
        // returned unchanged.
        return KeyProvider.getInstance().encrypt(infoStr);
    }

    /**
     * Same hash as the device_id in getEncryptedDeviceInfo, but any Throwable is caught and the
     * method returns an empty string.
     */
    public static String getM2(Context context) {
        String m2 = "";
        try {
            m2 = HashUtil.md5(getDeviceId(context) + getAndroidId(context) + getSerialNo());
            CommonLog.debug("Utils", "m2=", m2);
        } catch (Throwable e) {
            CommonLog.error("Utils", "getM2 error: ", e);
            e.printStackTrace();
        }
        return m2;
    }

    /**
     * Once non-null it is returned for good; a null context leaves it unset and returns whatever
     * is cached, possibly null.
     */
    private static String cachedImeiHash;

    public static String getImeiHash(Context context) {
        if (cachedImeiHash == null && context != null) {
            cachedImeiHash = HashUtil.md5(getImei(context));
        }
        return cachedImeiHash;
    }

	/**
	 * Falls back from the IMEI to the Wi-Fi MAC address and finally to the literal "default", so
	 * the result is never null or empty.
	 */
	public static String getDeviceId(Context context) {
		String deviceId = null;
		if (context != null) {
			deviceId = getImei(context);
			if (TextUtils.isEmpty(deviceId)) {
				deviceId = getMacAddress(context);
			}
		}
		if (TextUtils.isEmpty(deviceId)) {
			deviceId = "default";
		}
		CommonLog.debug("Utils", "deviceId=", deviceId);
		return deviceId;
	}

	
	/**
	 * 需要添加权限 android.permission.READ_PHONE_STATE
	 */
	public static String getImsi(Context context) {
		// Returns null for a null context, a missing telephony service, or any exception from the
		// lookup.
		String imsi = null;
		if(context != null){		    
		    TelephonyManager tm = (TelephonyManager) context
		            .getSystemService(Context.TELEPHONY_SERVICE);
		    if (tm != null) {
		        try {
		            imsi = tm.getSubscriberId();
		        } catch (Exception e) {
		        }
		    }
		}
        
		CommonLog.debug("Utils", "imsi=", imsi);
		return imsi;
	}

	/**
	 * Returns null on any failure, including Errors; the Wi-Fi manager must be available for a
	 * value.
	 */
	public static String getMacAddress(Context context) {
		String macAddr = null;
		if (context != null) {
			try {
				WifiManager wifi = (WifiManager) context
						.getSystemService(Context.WIFI_SERVICE);
				if (wifi != null) {
					WifiInfo info = wifi.getConnectionInfo();
					if (info != null) {
						macAddr = info.getMacAddress();
					}
				}
			} catch (Exception ex) {
			} catch (Error ex) {
			}

		}
		CommonLog.debug("Utils", "macAddr=", macAddr);
		return macAddr;
	}

    /**
     * Three states: null means never resolved, empty means resolved without a usable number,
     * anything else is the number. It is volatile because the lookup thread writes it while the
     * caller polls.
     */
    private static volatile String cachedLocalPhoneNumber = null;

	/**
	 * 此处获得的电话号码可靠度不高，有可能为不正常的字符串
	 */
	public static synchronized String getLocalPhoneNumber(final Context context) {
		// An empty cached value means an earlier lookup found nothing, and it is reported as null.
		if (cachedLocalPhoneNumber != null) {
			CommonLog.debug("Utils", "memory sLocalPhoneNumber=",
					cachedLocalPhoneNumber);
			if (TextUtils.isEmpty(cachedLocalPhoneNumber)) {
				return null;
			}
			return cachedLocalPhoneNumber;
		}
		if (context == null) {
			return null;
		}
		final TelephonyManager tm = (TelephonyManager) context
				.getSystemService(Context.TELEPHONY_SERVICE);
		if (tm == null) {
			return null;
		}
        
		// The number is read on a separate thread so the caller can stop waiting; the thread
		// always stores a non-null value, empty when normalizing failed.
		Thread th = new Thread() {
			public void run() {
				String phoneNumber = "";
				try {
					phoneNumber = normalizePhoneNumber(tm
							.getLine1Number());
				} catch (Exception e) {

				}
				if (!TextUtils.isEmpty(phoneNumber)) {
					cachedLocalPhoneNumber = phoneNumber;
				} else {
					cachedLocalPhoneNumber = "";
				}
			}
		};
		th.start();

		// Sleeps 50, 100, 150 and 200 ms, at most 500 ms in all, then returns whatever is set.
		// That can still be null if the thread has not finished; a later call then finds the
		// cached value. The method is synchronized, so concurrent callers wait in turn.
		long count = 1;
		while (cachedLocalPhoneNumber == null && count < 5) {
			try {
				Thread.sleep(count * 50);
			} catch (InterruptedException e) {
				CommonLog.error("Utils", e.toString());
			}
			count++;
		}
		CommonLog.debug("Utils", "count=", count);

		CommonLog.debug("Utils", "first sLocalPhoneNumber=",
				cachedLocalPhoneNumber);
		return cachedLocalPhoneNumber;
	}

    /**
     * 手机号规则化，不足11位返回null
     */
    public static String normalizePhoneNumber(String phone) {
    	// Keeps only the last eleven digits. "+99 12345678901" filters to 13 digits and returns
    	// "12345678901", while ten or fewer digits return null.
    	if (phone == null) {
            return null;
        }
    	
    	phone.trim();
    	if(!isAllDigits(phone)){
    		StringBuilder sb = new StringBuilder();
    		int len = phone.length();
            // Walking backwards and inserting at the front keeps the digits in their original
            // order.
            for (int i = len - 1; i >= 0; i--) {
                char c = phone.charAt(i);
                if (Character.isDigit(c)) {
                    sb.insert(0, c);
                }
            }
            phone = sb.toString();
    	}
        if (phone.length() < 11) {
            return null;
        }
        return phone.substring(phone.length() - 11);
    }
    
    /**
     * Accepts only ASCII digits, and the empty string also matches, so an empty number reaches the
     * length check unchanged.
     */
    public static boolean isAllDigits(String phone){
    	return Pattern.compile("[0-9]*").matcher(phone).matches();
    }
    
	/**
	 * 判断当前app是否在前台运行
	 */
	public static boolean isAppRunning2(Context context) {
		// Looks only at the top task. The check is a substring test, so a top package whose name
		// contains this package's name also counts.
		if (context == null) {
			return false;
		}
		String myPkgName = context.getPackageName();
		ActivityManager am = (ActivityManager) context
				.getSystemService(Context.ACTIVITY_SERVICE);
		@SuppressWarnings("deprecation") List taskList = am
				.getRunningTasks(1);
		String topPkgName = ((ActivityManager.RunningTaskInfo) taskList.get(0)).topActivity
				.getPackageName();
		CommonLog.debug("Utils", "isAppRunning() --> topPkgName = ", topPkgName,
				", myPkgName = ", myPkgName);
		if (topPkgName.contains(myPkgName)) {
			return true;
		} else {
			return false;
		}
	}

	public static int getPlatformId(Context context) {
        return AppConfig.getPlatformId(context);
	}

	public static String getPlatformIdString(Context context) {
        // Concatenating with "" turns the config value into its string form.
        return AppConfig.getPlatformIdValue(context) + "";
  	}
	
    public static String getPlatformIdAlt(Context context) {
        return AppConfig.getAltPlatformId(context) + "";
    }

    public static String getAppKey(Context context){
        return AppConfig.getAppKey(context);
    }

	public static String getSdkExtraInfo(Context context) {
        return AppConfig.getExtraInfo(context);
  	}
	
	public static boolean isSdkSupported(Context context) {
		return DudaiUtils.isDudai(context);
  	}
	
	public static String getSdkChannel(Context context) {
        return AppConfig.getChannel(context);
  	}
	
	/**
	 * Appends the version name, version code and plugin version code, separated by hyphens, to the
	 * fixed prefix; name "3.0", code 300 and plugin 7 give the prefix plus "3.0-300-7".
	 */
	public static String getUserAgent() {
        StringBuilder builder = new StringBuilder();
        builder.append("Qhopensdk-");
        builder.append( SDKVersion.SDK_NEW_VERSION_NAME + "-" + SDKVersion.SDK_NEW_VERSION_CODE + "-" + SDKVersion.PLUGIN_VERSION_CODE );

        String versionUA = builder.toString();
        CommonLog.debug("Utils", "versionUA = "+versionUA);
        
		return versionUA;
  	}

    public static String getStringAt(int index, String[] args) {
        // Any out-of-range index, including a negative one, or a null array gives null instead of
        // an exception.
        if (args != null && args.length > index && index >= 0) {
            return args[index];
        }
        return null;
    }

    public static Object getObjectAt(int index, Object[] args, Class clazz) {
        // Returns the element only if it is non-null and an instance of clazz; otherwise the
        // result is null.
        if (args != null && args.length > index && index >= 0) {
            Object obj = args[index];
            if (obj != null) {
                if (clazz.isInstance(obj)) {
                    return args[index];
                }
            }
        }
        return null;
    }
	
	public static String getUserAgentWithDevice(Context context) {
		// Despite the local name, the value after the semicolon is the SDK channel.
		String deviceId = getSdkChannel(context);
		String user_agent = getUserAgent()+";"+deviceId;
		return user_agent;
  	}


    /**
     * Used only for the numeric fallback in generateDesKey.
     */
    private static final Random random = new SecureRandom();

    /**
     * Normally takes the first 8 of the 32 uppercase hex digits from generateRandomHex. Without
     * SHA1PRNG, a random long is folded into 0 to 99999999, so a remainder of -42 becomes
     * 99999958. Short results are left-padded, so 42 becomes "00000042". Every key is 8 ASCII
     * characters, which are the 8 bytes that encryptString's DES key needs.
     */
    public static String generateDesKey() {
        String ret = generateRandomHex();
        if (ret != null && ret.length() > 8) {
            ret = ret.substring(0, 8);
        }
        if (ret == null) {
            ret = String.valueOf((random.nextLong() % 100000000 + 100000000) % 100000000);
        }
        int insuffDesKeyLen = 8 - ret.length();
        for (int i = 0; i < insuffDesKeyLen; ++i) {
            ret = "0" + ret;
        }
        CommonLog.debug("Utils", "desKey length=", ret.length());
        return ret;
    }

    /**
     * Returns 16 random bytes as hex, or null when the SHA1PRNG provider is unavailable.
     */
    static private String generateRandomHex() {
        try {
            SecureRandom random = SecureRandom.getInstance("SHA1PRNG");
            byte[] sessionKey = new byte[16];
            random.nextBytes(sessionKey);
            return bytesToHex(sessionKey);
        } catch (NoSuchAlgorithmException e) {
            return null;
        }
    }

    /**
     * 根据域名获取ip
     * 
     * @param host
     *            域名
     * @return ip地址
     */
    public static String getHostIp(final String host) {
        // One-element array so the worker thread can store its result; it starts empty, so a
        // timeout or failure returns an empty string.
        final String[] ip = new String[] { "" };
        final ThreadSync sync = new ThreadSync();
        try {
            // The caller signals before starting the worker, waits with awaitTimeout for at most
            // 15000 ms, and the worker calls reset once it has an answer. The sync object is
            // released in the finally block whatever happens.
            sync.signal();
            Thread th = new Thread(new Runnable() {

                @Override
                public void run() {

                    InetAddress ia = null;
                    String retIp = "";
                    try {
                        ia = InetAddress.getByName(host);
                        if (ia != null) {
                            retIp = ia.getHostAddress();
                        }
                    } catch (Throwable e) {
                        e.printStackTrace();
                    }
                    CommonLog.debug("Utils", "get host ip by Inet: ", retIp);
                    // A non-empty result from the resolver ends the work here, so ping runs only
                    // when name resolution failed.
                    if (!TextUtils.isEmpty(retIp)) {
                        ip[0] = retIp;
                        sync.reset();
                        return;
                    }

                    // The caller interrupts the worker after waiting, and this is the only check,
                    // so a late worker skips the ping step if it gets here after that.
                    if (Thread.currentThread().isInterrupted()) {
                        return;
                    }

                    retIp = "";
                    Process p = null;
                    BufferedReader buf = null;
                    try {
                        // 主机名作为单独参数传入，避免被拆分成额外的命令参数
                        String[] cmd = { "/system/bin/ping", "-c", "1", host };
                        p = Runtime.getRuntime().exec(cmd);
                        // Waits for ping to exit, then takes the text between the first '(' and
                        // the first ')' on the first line that has both, which is where ping
                        // prints the resolved address.
                        p.waitFor();
                        buf = new BufferedReader(
                                new InputStreamReader(p.getInputStream()));
                        String str = null;
                        while ((str = buf.readLine()) != null) {
                            int start = str.indexOf("(");
                            int end = str.indexOf(")");
                            if (start >= 0 && end >= 0) {
                                retIp = str.substring(start + 1, end);
                                break;
                            }
                        }
                    } catch (Exception E) {
                        CommonLog.debug("Utils", "getIPException:" + E.getMessage());
                    } finally {
                        if (buf != null) {
                            try {
                                buf.close();
                            } catch (Exception e) {
                            }
                        }
                        if (p != null) {
                            p.destroy();
                        }
                    }
                    CommonLog.debug("Utils", "get host ip by ping: ", retIp);
                    // Even an empty result is stored and the caller released, so the caller stops
                    // waiting as soon as both attempts fail.
                    ip[0] = retIp;
                    sync.reset();
                }
            });
            th.start();
            if (sync.isSignaled()) {
                sync.awaitTimeout(15000);
            }
            th.interrupt();
        } catch (Throwable e) {
            CommonLog.error("Utils", "", e);
        } finally {
            sync.release();
        }
        return ip[0];
    }

    /**
     * A null context, empty name, unknown package or any Throwable all count as not installed.
     */
    public static boolean isAppInstalled(Context context, String pkgName) {
        if (context == null) {
            return false;
        }
        if (TextUtils.isEmpty(pkgName)) {
            return false;
        }
        try {
            PackageManager pm = context.getPackageManager();
            if (pm == null) {
                return false;
            }
            PackageInfo pkgInfo = null;
            try {
                pkgInfo = pm.getPackageInfo(pkgName, 0);
            } catch (PackageManager.NameNotFoundException e) {
            }
            if ((pkgInfo == null)) {
                return false;
            }
                return true;
        } catch (Throwable t) {
            CommonLog.error("Utils", "is app install excepton", t.getMessage());
            return false;
        }
    }    
    
    /**
     * True if any network, not only the active one, is connected or connecting; a null manager,
     * null list or any Throwable gives false.
     */
    public static boolean isNetworkConnected(Context context) {
        try {
            ConnectivityManager manager = (ConnectivityManager) context
                    .getSystemService(Context.CONNECTIVITY_SERVICE);
            if (manager == null) {
                return false;
            }
            NetworkInfo[] info = manager.getAllNetworkInfo();
            if (info == null) {
                return false;
            }
            for (int i = 0; i < info.length; i++) {
                if (info[i].isConnectedOrConnecting()) {
                    return true;
                }
            }
            return false;
        } catch (Throwable t) {
            return false;
        }
    }
    
    /**
     * 获取app的签名hash值
     */
    public static String[] getSignatureHashes(Context context, String pkgName) {
        // Hashes each certificate's encoded public key, not the whole certificate, into uppercase
        // MD5 hex. A null context or empty name returns null, as does a failure before the array
        // exists. A failure partway through returns the array with later entries still null.
        CommonLog.debug("Utils", "getAllPackageSignatureHash entry! ", pkgName);
        if (context == null) {
            return null;
        }
        if(TextUtils.isEmpty(pkgName)) {
            return null;
        }
        String[] hashs = null;
        try {
            PackageManager manager = context.getPackageManager();
            PackageInfo packageInfo = manager.getPackageInfo(
                    pkgName, PackageManager.GET_SIGNATURES);
            CertificateFactory cf = CertificateFactory.getInstance("X.509");
            Signature[] sigs = packageInfo.signatures;
            int len = sigs.length;
            hashs = new String[len];
            for (int i = 0; i < len; i++) {
                X509Certificate cert = (X509Certificate) cf
                        .generateCertificate(
                                new ByteArrayInputStream(sigs[i].toByteArray()));  
                byte[] pubKeyEncoded = cert.getPublicKey().getEncoded();
                String hash = md5Digest(pubKeyEncoded);
                hashs[i] = hash;   
                CommonLog.debug("Utils", "pkg: ",pkgName, "sig hash: ", hash);
            }
        } catch (Throwable t) {
            CommonLog.error("Utils", "getPackageSignatureHash error: ", t);
            t.printStackTrace();
        }
        return hashs;
    }
    
    /**
     * 与app签名hash比较
     */
    public static boolean checkSignatureHash(Context context, String pkgName, String hash) {
        // Case-insensitive match against every signing key hash of the package; empty input or no
        // hashes returns false.
        if (context == null) {
            return false;
        }
        if (TextUtils.isEmpty(pkgName)) {
            return false;
        }
        if (TextUtils.isEmpty(hash)) {
            return false;
        }
        String[] hashs = getSignatureHashes(context, pkgName);
        if (hashs != null) {
            if (hashs.length > 0) {
                for (String h : hashs) {
                    if (hash.equalsIgnoreCase(h)) {
                        return true;
                    }
                }
            }
        }
        return false;
    }

    /**
     * DES in CBC mode with PKCS5 padding, so output grows to the next multiple of 8: 5 bytes give
     * 8 and 8 bytes give 16. The key bytes serve as both key and IV, so the key must be exactly 8
     * bytes or init throws. Any failure is logged and null is returned, as it is for empty input.
     */
    public static byte[] encryptDES(byte[] encryptData, byte[] encryptKey) {
    	byte[] encryptedData = null;
        
        if(encryptData != null && encryptData.length > 0){
            try {
            	AlgorithmParameterSpec zeroIv = new IvParameterSpec(encryptKey);
                SecretKeySpec deSKeySpec = new SecretKeySpec(encryptKey, "DES");           
                //encrypt
                Cipher encryptCipher = Cipher.getInstance("DES/CBC/PKCS5Padding");
                encryptCipher.init(Cipher.ENCRYPT_MODE, deSKeySpec, zeroIv);
                encryptedData = encryptCipher.doFinal(encryptData);
            } catch (Throwable t) {
                t.printStackTrace();
                CommonLog.error("Utils", "encryptDES error: ", t);
                encryptedData = null;
            }
        }
        return encryptedData;
    }

    /**
     * Mirrors encryptDES with the same key-as-IV setup; a wrong key, bad padding or wrong key
     * length returns null without logging.
     */
    public static byte[] decryptDES(byte[] decryptData, byte[] decryptKey) {
    	byte[] decryptedData = null;
        if(decryptData != null && decryptData.length > 0){
            try {
            	AlgorithmParameterSpec zeroIv = new IvParameterSpec(decryptKey);
                SecretKeySpec deSKeySpec = new SecretKeySpec(decryptKey, "DES");
                //decrypt
                Cipher decryptCipher = Cipher.getInstance("DES/CBC/PKCS5Padding");
                decryptCipher.init(Cipher.DECRYPT_MODE,deSKeySpec, zeroIv);
                decryptedData = decryptCipher.doFinal(decryptData);
            } catch (Throwable t) {
                decryptedData = null;
            }
        }
        return decryptedData;
    }

    /**
     * 字符串加密
     */
    public static String encryptString(String input, String key) {
        // Empty input or key gives an empty string. Bytes use the platform default charset, and
        // any Throwable from encryption or Base64 encoding also gives an empty string.
        CommonLog.debug("Utils", "[encryptString] input:" + input);
        if (TextUtils.isEmpty(input) || TextUtils.isEmpty(key)) {
            return "";
        }
        String ret = "";
        try {
            byte[] encrypted = encryptDES(input.getBytes(), key.getBytes());
            ret = new String(Base64Utils.encode(encrypted, 0));
        } catch (Throwable t) {
            ret = "";
            CommonLog.error("Utils", "", t);
        }
        CommonLog.debug("Utils", "[encryptString] ret:" + ret);
        return ret;
    }

    /**
     * 字符串解密
     */
    public static String decryptString(String input, String key) {
        // Decodes Base64, then decrypts with the same key; a null from decryptDES makes the String
        // constructor throw, and that is caught into an empty result.
        CommonLog.debug("Utils", "[decryptString] input:" + input);
        if (TextUtils.isEmpty(input) || TextUtils.isEmpty(key)) {
            return "";
        }
        String ret = "";
        try {
            byte[] enc = Base64Utils.decode(input.getBytes(), 0);
            byte[] decrypted = decryptDES(enc, key.getBytes());
            ret = new String(decrypted);
        } catch (Throwable t) {
            ret = "";
            CommonLog.error("Utils", "", t);
        }
        CommonLog.debug("Utils", "[decryptString] ret:" + ret);
        return ret;
    }

    /**
     * 是否开启ADB调试
     */
    public static boolean isAdbEnabled(Context context) {
        // Reads the global ADB setting, treating a missing value as 0; a null context returns
        // false.
        if (context == null) {
            return false;
        }
        int adb = Settings.Secure.getInt(context.getContentResolver(), Settings.Secure.ADB_ENABLED, 0);
        CommonLog.debug("Utils", "[isADBEnabled] ret = ", adb);
        return adb > 0;
    }

    //Debug检测
    public static boolean isDebuggerConnected() {
        return Debug.isDebuggerConnected();
    }

    /**
     * 未开启ADB且未连接调试器时返回true
     */
    public static boolean isSafeEnvironment(Context context) {
        // Combines the ADB setting with the debugger check; a null context returns false before
        // either is read.
        if (context == null) {
            return false;
        }
        boolean isAdbEnabled = isAdbEnabled(context);
        boolean isDebuggerConnected = isDebuggerConnected();
        CommonLog.debug("Utils","[isSafeEnv] adbEnabled=" + isAdbEnabled + ", debuggerConnected=" + isDebuggerConnected);
        return  !isAdbEnabled && !isDebuggerConnected;
    }

    /**
     * Reads the label of the calling app's own package.
     */
    public static String getAppLabel(Context context) {
        PackageManager pm = null;
        ApplicationInfo info = null;
        try {
            pm = context.getPackageManager();
            info = pm.getApplicationInfo(context.getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException ignore) {
        }
        return pm.getApplicationLabel(info).toString();
    }

    /**
     * Returns 0 for a null context or when the package lookup fails, since the exception is only
     * printed.
     */
    public static int getVersionCode(Context context) {
    	if (context == null) {
            return 0;
        }
    	PackageInfo packageInfo  = null;
        int versionCode = 0;
        try {
        	packageInfo = context.getPackageManager().getPackageInfo(getPackageName2(context), 0);
		} catch (Exception e) {
			e.printStackTrace();
		} 
        
        if(packageInfo != null){
            versionCode = packageInfo.versionCode;
        }
        
	    return versionCode;
	}

    /**
     * Returns an empty string instead of throwing when the package name cannot be read.
     */
    public static String getPackageName2(Context context) {
        String packageName = "";
        try {
        	packageName = context.getPackageName();
		} catch (Exception e) {
			e.printStackTrace();
		} 
		return packageName;
    }
    
    
    /**
     * Ignores the context and always returns true, so canReportError, isReportEnabled and
     * shouldReportSsl are always true as well.
     */
    public static boolean isEnabled(Context context) {
        boolean isEnabled = true;
        return isEnabled;
    }


    /**
     * 打点
     */
    public static void statEvent(Context context, String key, HashMap extras) {
        // Adds the app key, SDK version name and code, the qid when one exists, and loginStatus
        // "1" or "0" to the caller's own map, then hands it to ErrorReporter. Any exception is
        // swallowed, so a stat event can fail without a trace.
        if (context == null || TextUtils.isEmpty(key)) {
            return;
        }
        try {
            if (extras == null) {
                extras = new HashMap();
            }
            extras.put("appkey",getAppKey(context));
            extras.put("sdkVersionName", SDKVersion.SDK_NEW_VERSION_NAME);
            extras.put("sdkVersionCode",String.valueOf(SDKVersion.SDK_NEW_VERSION_CODE));
            String qid = DefaultCookies.getQid();
            if (!TextUtils.isEmpty(qid)) {
                extras.put("qid", qid);
            }
            extras.put("loginStatus", DefaultCookies.isLoggedIn() ? "1" : "0");

            ErrorReporter.reportEventWithExtras(context,key,extras);

            CommonLog.info("dadian","QHStat.onEvent 打点成功 : "+key);
        } catch (Exception e) {
        }
    }

    /**
     * 检查文件Md5值是否一致，若是V2签名类型则检查V2文件签名块
     */
    public static boolean checkFileMd5(Context context, String filePath, String md5Value) {
        // Returns false for a null context, an empty path or a missing file.
        if (context == null || TextUtils.isEmpty(filePath)) {
            return false;
        }
        File file = new File(filePath);
        if (!file.exists()) {
            return false;
        }
        CommonLog.debug("Utils", "[checkMd5] filePath=" + filePath + ", md5=" + md5Value);

        boolean check = false;//是否校验通过
        boolean hasV2SigningBlock = ApkSignatureChecker.hasV2SigningBlock(filePath);
        String channel = ApkSignatureChecker.readChannel(filePath);
        CommonLog.debug("Utils", "[checkMd5] hasV2=" + hasV2SigningBlock +", channel=" + channel);
        //若是V2签名类型则检查V2文件签名块
        if (hasV2SigningBlock &&!TextUtils.isEmpty(channel) && !channel.equalsIgnoreCase("default")) {
            check = ApkSignatureChecker.checkV2SigningBlock(filePath);
            CommonLog.debug("Utils", "[checkMd5] checkV2SigningBlock=" + check);
            return check;
        } else {
            String md5 = HashUtil.md5(file);
            CommonLog.debug("Utils","[checkMd5] calcMd5=" + md5);
            if (TextUtils.isEmpty(md5) || TextUtils.isEmpty(md5Value)) {
                return false;
            }
            check = md5.equalsIgnoreCase(md5Value);
            CommonLog.debug("Utils","[checkMd5] check=" + check);
            return check;
        }
    }

    public static String nullToEmpty(String str) {
        return TextUtils.isEmpty(str) ? "" : str;
    }
    
    /**
     * 取冒号之前的内容
     */
    public static String getPrefixBeforeColon(String str) {
        // Returns the text before the first colon; "abc:def" gives "abc", while ":x" or text with
        // no colon gives an empty string.
        if (TextUtils.isEmpty(str)) {
            return "";
        }
        int endIdx = str.indexOf(":");
        String ret = (endIdx > 0) ? str.substring(0, endIdx) : "";
        return ret;
    }

    /**
     * 返回文件内容
     */
    public static String readFileText(File selectedFile) {
        // Each line is prefixed with "\r\n" and the final trim drops the leading one, so lines
        // come back joined by CRLF. A read error returns whatever was read before it.
        StringBuilder buf = new StringBuilder();
        try{
            BufferedReader br = new BufferedReader(new FileReader(selectedFile));
            String line;
            while ((line = br.readLine()) != null) {
                buf.append("\r\n" + line);
            }
            br.close();
        }catch(Exception e){
            e.printStackTrace();
        }

        return buf.toString().trim();
    }

    /**
     * A null or empty path, or any exception while checking, counts as not existing.
     */
    public static boolean fileExists(String filePath) {
        if(filePath == null || filePath.length() == 0){
            return false;
        }
        try {
            File file = new File(filePath);
            return file.exists();
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * Resolves the path to its absolute form before checking it and returns an empty string when
     * the file is missing.
     */
    public static String readFileByPath(String filePath) {
        File file = new File(filePath);
        String ddddddd = file.getAbsolutePath();
        TestLog.log("===filepath getAbsolutePath : "+ file.getAbsolutePath());

        if(fileExists(ddddddd)) {
            TestLog.log("===filepath getAbsolutePath 文件下路径是存在的");

            return readFileText(new File(ddddddd));
        }else{
            TestLog.log("===filepath getAbsolutePath 文件下路径是不不不不不存在的");
        }

        return "";

    }

    public static void setActivityOrientation(boolean isLandscape, Activity activity) {
        // Only an app targeting API 27 on a device running API 26 or 27 skips the
        // sensor-orientation request and goes through fixOrientationForTarget; every other
        // combination requests sensor landscape or portrait.
        if (activity.getApplicationInfo().targetSdkVersion == Build.VERSION_CODES.O_MR1) {
            if (Build.VERSION.SDK_INT == Build.VERSION_CODES.O || Build.VERSION.SDK_INT == Build.VERSION_CODES.O_MR1) {
                fixOrientationForTarget(activity);
            } else {
                activity.setRequestedOrientation(isLandscape ? ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE : ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);
            }
        } else {

            if (Build.VERSION.SDK_INT == Build.VERSION_CODES.O){

                activity.setRequestedOrientation(isLandscape ? ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE : ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);


            }else{
                activity.setRequestedOrientation(isLandscape ? ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE : ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);
            }
        }
    }

    /**
     * Changes orientation only for an activity whose simple class name is "ContainerActivity" and
     * whose content holds no WebViewEx, setting it to follow the activity behind it; the requested
     * landscape or portrait is not applied on this path.
     */
    private static void fixOrientationForTarget(Activity activity) {
        ViewGroup viewGroup = ((ViewGroup) activity.findViewById(android.R.id.content));
        String simpleName = activity.getClass().getSimpleName();

        if (simpleName.equals("ContainerActivity")) {
            if (!containsWebView(viewGroup)) {
                activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_BEHIND);
            }
        } else if (activity.getClass().getSimpleName().equals("HostProxyActivity")) {
        }
    }

    /**
     * Depth-first search of the view tree, stopping at the first WebViewEx; a null group returns
     * false.
     */
    private static boolean containsWebView(ViewGroup viewGroup) {
        if (viewGroup == null) {
            return false;
        }
        int childCount = viewGroup.getChildCount();
        for (int i = 0; i < childCount; i++) {
            View childAt = viewGroup.getChildAt(i);
            if (childAt instanceof WebViewEx) {
                return true;
            } else if(childAt instanceof ViewGroup){
                if (containsWebView((ViewGroup) childAt)) {
                    return true;
                }
            }
        }
        return false;
    }


    /**
     * -1 means not yet computed, 0 means below Android 9, and 1 means Android 9 or later.
     */
    private static int cachedAndroidPieFlag = -1;

    /**
     * A null argument only reads the cache; any other value stores it first, so every return in
     * isAndroidPieOrAbove also records its answer.
     */
    private static boolean setAndroidPieFlag(Boolean flag) {
        if (flag != null) {
            cachedAndroidPieFlag = flag ? 1 : 0;
        }
        return cachedAndroidPieFlag > 0;
    }

    // 根据 Build.VERSION.RELEASE 判断系统主版本号是否不低于9，结果会缓存
    public static boolean isAndroidPieOrAbove() {
        // Parses the major number of the release string. "8.1.0" gives 8 and false, "9" and "10"
        // give true, "P" fails to parse but matches the prefix test, and "Q" gives false.
        if (cachedAndroidPieFlag >= 0) {
            return setAndroidPieFlag((Boolean) null);
        }
        String releaseVersion = Build.VERSION.RELEASE;
        if (TextUtils.isEmpty(releaseVersion)) {
            return setAndroidPieFlag(false);
        }

        if (releaseVersion.contains(".")) {
            String regex = "\\.";
            String[] ret = releaseVersion.split(regex);
            if (ret == null || ret.length < 1) {
                return setAndroidPieFlag(false);
            }
            String m = ret[0];
            if (TextUtils.isEmpty(m)) {
                return setAndroidPieFlag(false);
            }
            // -2 marks a failed parse, which sends the value to the prefix tests below.
            int result_major = -2;
            try {
                result_major = Integer.parseInt(m);
            } catch (Exception ex) {
            }
            
            if (result_major >= 9) {
                return setAndroidPieFlag(true);
            }
            if (result_major == -2) {
                if (m.startsWith("9") || m.startsWith("10")) {
                    return setAndroidPieFlag(true);
                }
            }
        } else {
            int result_release = -2;
            try {
                result_release = Integer.parseInt(releaseVersion);
            } catch (Exception ex) {
            }

            if (result_release >= 9) {
                return setAndroidPieFlag(true);
            }

            if (result_release == -2) {
                if (releaseVersion.startsWith("P") || releaseVersion.startsWith("P")
                        || releaseVersion.startsWith("9")
                        || releaseVersion.startsWith("10")) {
                    return setAndroidPieFlag(true);
                }
            }
        }
        return setAndroidPieFlag(false);
    }


    /**
     * True only for the fifteen listed result codes; every other value gives false.
     */
    public static boolean isSpecialCode(int resultCode) {
        switch (resultCode) {
            case 2073:
            case 2072:
            case 263:
            case 272:
            case 266:
            case 271:
            case 267:
            case 268:
            case 2069:
            case 2070:
            case 2049:
            case 2050:
            case 257:
            case 258:
            case 259:
                return true;
        }
        return false;
    }

    // The same jobs under the names the SDK's other files call them by.

    public static String getUserAgent(Context context) {
        // Returns the user agent with the SDK channel appended.
        return getUserAgentWithDevice(context);
    }

    public static String getPackageName(Context context) {
        return getPackageName2(context);
    }

    public static String getChannel(Context context) {
        return getSdkChannel(context);
    }

    public static int getSdkVersion() {
        return getSdkVersionCode();
    }

    public static String getVersionName() {
        return SDKVersion.SDK_NEW_VERSION_NAME;
    }

    public static int getNetType(Context context) {
        return getNetworkType(context);
    }

    public static boolean isNetworkAvailable(Context context) {
        return isNetworkConnected(context);
    }

    public static String resolveHostIp(String host) {
        return getHostIp(host);
    }

    public static boolean isWapNetwork(Context context) {
        return isProxyNetwork(context);
    }

    public static String getMac(Context context) {
        return getMacAddress(context);
    }

    public static String getPhoneNumber(Context context) {
        return getLocalPhoneNumber(context);
    }

    public static String getDeviceInfo(Context context) {
        return getEncryptedDeviceInfo(context);
    }

    /**
     * Same identifier chain as getDeviceId, so the result is never empty.
     */
    public static String getMid(Context context) {
        return getDeviceId(context);
    }

    /**
     * The cached IMEI hash, the same value sent as m1 by getCommonParams.
     */
    public static String getM1(Context context) {
        return getImeiHash(context);
    }

    public static String getArg(int index, String[] args) {
        return getStringAt(index, args);
    }

    public static long parseNumber(String s) {
        return toLongValue(s);
    }

    /**
     * Like generateRandomKey, returns an 8-character DES key from generateDesKey.
     */
    public static String generateKey() {
        return generateDesKey();
    }

    public static String generateRandomKey() {
        return generateDesKey();
    }

    public static int dpToPx(Context context, float dps) {
        return dpToPixels(context, dps);
    }

    public static int dipToPx(Context context, float dps) {
        return dpToPixels(context, dps);
    }

    public static float spToPx(Context context, float num) {
        return scaleFloat(context, num);
    }

    public static String encrypt(String input, String key) {
        return encryptString(input, key);
    }

    public static String decrypt(String input, String key) {
        return decryptString(input, key);
    }

    /** Functions that run without a login. */
    public static boolean checkFunction(int functionCode) {
        return isSpecialCode(functionCode);
    }

    public static void showError(Context context, int type, String content, boolean showNotice) {
        showToastForType(context, type, content, showNotice);
    }

    /** Signs the params (the sign goes into map too) and returns them as a query. */
    public static String signParams(java.util.Map map, String secret) {
        // A map that is not a TreeMap is copied into one so keys are signed in sorted order; a
        // null key makes that copy throw NullPointerException.
        TreeMap sorted = map instanceof TreeMap ? (TreeMap) map : new TreeMap(map);
        String query = buildSignedQuery(sorted, secret);
        // Only the copy case needs the sign written back, because a TreeMap argument already
        // received it inside buildSignedQuery.
        if (sorted != map && sorted.containsKey("sign")) {
            map.put("sign", sorted.get("sign"));
        }
        return query;
    }

    public static String addSign(java.util.Map map, String secret) {
        return signParams(map, secret);
    }

    public static boolean canReportError(Context context) {
        return isEnabled(context);
    }

    public static boolean isReportEnabled(Context context) {
        return isEnabled(context);
    }

    public static boolean shouldReportSsl(Context context) {
        return isEnabled(context);
    }

    public static void setWindowFlag(boolean isAttach, Activity activity) {
        setActivityOrientation(isAttach, activity);
    }

    public static String getAppId(Context context) {
        return AppConfig.getAppId(context);
    }

    public static String getAppSecret(Context context) {
        // getAppSecret, getPrivateKey and getSignKey all return this same configured key.
        return AppConfig.getPrivateKey(context);
    }

    public static String getPrivateKey(Context context) {
        return AppConfig.getPrivateKey(context);
    }

    /** The secret the app's signed params are signed with. */
    public static String getSignKey(Context context) {
        return getAppSecret(context);
    }

    /** The "src" the requests name: where the SDK runs (the host app or a plug-in). */
    public static String getSrc(Context context) {
        // Forwards to StatSource.getFrom.
        return com.qihoo.gamecenter.sdk.common.stat.StatSource.getFrom(context);
    }

    /** The client's key in the login requests: the app key. */
    public static String getCkey(Context context) {
        return getAppKey(context);
    }

    /** The hash of the app's own signing key. */
    public static String getSignature(Context context) {
        // Uses only the first signing key hash of the app's own package, and an empty string when
        // none is found.
        String[] hashes = getSignatureHashes(context, getPackageName2(context));
        return hashes != null && hashes.length > 0 ? hashes[0] : "";
    }

    /** The device and app params that every signed request carries. */
    public static HashMap getCommonParams(Context context) {
        // All values are strings or null. A null or empty value, such as an unset IMEI hash, is
        // dropped when the map goes through buildSignedQuery. nt is the getNetworkType code and
        // sdkver is the numeric version code.
        HashMap params = new HashMap();
        params.put("m1", getM1(context));
        params.put("m2", getM2(context));
        params.put("nt", String.valueOf(getNetworkType(context)));
        params.put("appkey", getAppKey(context));
        params.put("sdkver", String.valueOf(getSdkVersion()));
        params.put("pname", getPackageName2(context));
        params.put("channel", getChannel(context));
        params.put("appid", getAppId(context));
        return params;
    }
}
