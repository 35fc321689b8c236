package com.zentero.qcoinpay;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.zentero.framework.http.AsyncHttpClient;
import com.zentero.framework.http.RequestParams;
import com.zentero.framework.http.ResponseHandler;
import com.zentero.qcoinpay.utils.DeviceConfig;

/**
 * The Q-coin entry points the pay SDK calls. Results come back as a broadcast on
 * package name + action (see {@link QcoinActivity}).
 */
public class QcoinUtil {
	/** The Q-coin server; the system property "mmm.server" points it elsewhere. */
	public static String SERVER = System.getProperty("mmm.server", "https://qcoin.example");

	public static void setResFullPath(String path) {
		DeviceConfig.resourcePath = path;
	}

	public static void verifyQCoinMobilePwdAsync(Context context, ResponseHandler handler, String pwd, String qid,
			String qCookie, String tCookie) {
		RequestParams params = new RequestParams();
		params.put("qid", qid);
		params.put("q", qCookie);
		params.put("t", tCookie);
		params.put("pwd", pwd);
		post(context, "/qcoin/verify_mobile_pwd", params, handler);
	}

	/** Opens the set (or, with reset, the reset) mobile pay password pages. */
	public static void setMobilePwd(Activity activity, String qid, String qCookie, String tCookie, boolean reset,
			String action, String msg) {
		activity.startActivity(hostIntent(activity, qid, qCookie, tCookie, action, msg)
				.putExtra("mode", QcoinActivity.MODE_SET_MOBILE_PWD).putExtra("reset", reset));
	}

	/** Opens the Q-coin pay screen for an order of amount yuan. */
	public static void createOrderProcess(Activity activity, String amount, String appExt2, String coupon,
			String extra, String qid, String qCookie, String tCookie, String action, String msg) {
		long fen = Math.round(Double.parseDouble(amount) * 100);
		activity.startActivity(hostIntent(activity, qid, qCookie, tCookie, action, msg)
				.putExtra("amount", String.valueOf(fen)).putExtra("app_ext_2", appExt2));
	}

	private static Intent hostIntent(Activity activity, String qid, String qCookie, String tCookie, String action,
			String msg) {
		return new Intent(activity, QcoinActivity.class).putExtra("qihoo_user_id", qid).putExtra("q", qCookie)
				.putExtra("t", tCookie).putExtra("action", action).putExtra("msg", msg);
	}

	static void post(Context context, String path, RequestParams params, ResponseHandler handler) {
		new AsyncHttpClient(context).post(SERVER + path, params, handler);
	}
}
