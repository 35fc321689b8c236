/*
 * Binds a phone number by upstream SMS: a random code is generated and sent in a text message,
 * then the server is polled with that code until it gives a final answer or 30 seconds pass. start
 * runs the send and the polling on a new worker thread and passes the result map back through a
 * Handler. The map gets one entry, "result", holding a JSON string with isBindSuccess, an empty
 * mobile, the randcode and an errno.
 */
package com.qihoo.gamecenter.sdk.login.plugin.accountBind;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.telephony.SmsManager;
import android.text.TextUtils;

import com.qihoo.gamecenter.sdk.common.request.RequestUrlHelper;
import com.qihoo.gamecenter.sdk.common.util.AppInfo;
import com.qihoo.gamecenter.sdk.login.plugin.accountBind.util.BindUtils;
import com.qihoo.gamecenter.sdk.login.plugin.helper.LoginLog;
import com.qihoo.gamecenter.sdk.login.plugin.http.HttpServerAgentWrap;

import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class UpLineSmsBind {
	/**
	 * A Handler built with no Looper argument uses the Looper of the thread that constructs this
	 * object, so the listener runs on that thread; construction fails on a thread without a
	 * Looper.
	 */
	Handler handler = new Handler();
	Context context;
	Intent intent;
	SmsBindListener listener;

	/**
	 * The arguments are kept in fields that the worker thread reads later, and each call to start
	 * replaces them.
	 */
	public void start(Context $context, Intent $intent, SmsBindListener listener) {
		context = $context;
		intent = $intent;
		this.listener = listener;

		new Thread() {
			@Override
			public void run() {
				final Map<String, Object> result = queryBindResult();
				LoginLog.logInfo("UpLineSmsBindPhoneNumber", "result: ", result.toString());
				// A zero delay still moves delivery from the worker thread to the handler's
				// thread; the listener field is read at delivery, so a listener set after start is
				// the one called.
				handler.postDelayed(new Runnable() {

					@Override
					public void run() {
						if (UpLineSmsBind.this.listener != null) {
							UpLineSmsBind.this.listener.onBindResult(result);
						}
					}
				}, 0);

			}
		}.start();
	}

	/**
	 * Three exits: a failed send gives errno 9997, a poll that handleServerRet settles returns its
	 * entry, and running out of the 30-second window gives errno 9999.
	 */
	private Map<String, Object> queryBindResult() {
		Map<String, Object> result = new HashMap<String, Object>();

		// 生成标志
		String randCode = BindUtils.getSignKey(context);

		// The same random code goes into the SMS and into the check URL, which lets the server
		// pair the message with the polls.
		boolean sendOK = sendSms(formatSmsText(randCode));

		if (!sendOK) {
			result.put("result", buildResultJson(randCode, 9997));
			return result;
		}

		// 短信发送成功了，开始轮询查询结果
		String checkUrl = BindUtils.buildCheckSmsUrl(context, randCode);
		LoginLog.logInfo("UpLineSmsBindPhoneNumber", "check url: " + checkUrl);
		long startTime = System.currentTimeMillis();
		// 最多 30s
		while ((System.currentTimeMillis() - startTime) < 30 * 1000) {
			String serverRet = HttpServerAgentWrap.requestUrlWithParam(context, checkUrl, null);
			LoginLog.logInfo("UpLineSmsBindPhoneNumber", "server_ret: " + serverRet);
			// 根据返回, 处理
			if (handleServerRet(randCode, serverRet, result)) {
				return result;
			}
			try {
				// An interrupt during the pause is only logged, and the loop keeps running until
				// the deadline.
				Thread.sleep(5 * 1000);
			} catch (InterruptedException e) {
				LoginLog.logErrorWithThrowable("UpLineSmsBindPhoneNumber", "send sms query error!", e);
			}
		}
		result.put("result", buildResultJson(randCode, 9999));
		return result;
	}

	/**
	 * Builds "BDSJ##<randCode>##<encoded app key>", which is three fields joined by "##". If the
	 * charset conversion throws, the text is returned as first built.
	 */
	private String formatSmsText(String randCode) {
		String text = String.format("%s##%s##%s", "BDSJ", randCode,
				RequestUrlHelper.encode(AppInfo.getAppKey(context)));

		// 处理中文乱码
		try {
			text = new String(text.getBytes("UTF-8"), "GB2312");
			LoginLog.logInfo("UpLineSmsBindPhoneNumber", "转码 -> UTF-8 -> GB2312");
		} catch (UnsupportedEncodingException e) {
			LoginLog.logErrorWithThrowable("UpLineSmsBindPhoneNumber", "get format sms text error!", e);
		}
		LoginLog.logInfo("UpLineSmsBindPhoneNumber", "upline sms bind = " + text);
		return text;
	}

	// 发送短信
	private boolean sendSms(String msg) {
		try {
			SmsManager smsManager = SmsManager.getDefault();
			smsManager.sendTextMessage("10690000000", null, msg, null, null);
			LoginLog.logInfo("UpLineSmsBindPhoneNumber", "SMS: " + msg);
			return true;
		} catch (Exception e) {
			LoginLog.logErrorWithThrowable("UpLineSmsBindPhoneNumber", "sendsms error!", e);
			return false;
		}
	}

	// 构造返回json数据
	private String buildResultJson(String randCode, int error) {
		try {
			JSONObject obj = new JSONObject();
			if (error == 0) {
				obj.put("isBindSuccess", "yes");
			} else {
				obj.put("isBindSuccess", "no");
			}
			obj.put("mobile", "");
			obj.put("randcode", randCode);
			obj.put("errno", error);
			return obj.toString();
		} catch (JSONException e) {
			LoginLog.logErrorWithThrowable("UpLineSmsBindPhoneNumber", "get sms bind res error!", e);
		}
		return null;
	}

	/**
	 * @return - 如果返回true,表示请求结果已经确定了。不需要继续请求了. - 如果返回false,表示还不能确定结果, 需要继续请求.
	 */
	private boolean handleServerRet(String randCode, String serverRet, Map<String, Object> result) {

		int errno = 0;
		if (TextUtils.isEmpty(serverRet)) {
			result.put("result", buildResultJson(randCode, 9999));
			return true;
		} else {
			try {
				JSONObject obj = new JSONObject(serverRet);
				errno = obj.optInt("errno", -1);
				if (errno != 1020302) {
					result.put("result", buildResultJson(randCode, errno));
					return true;
				}

			} catch (JSONException e) {
				LoginLog.logErrorWithThrowable("UpLineSmsBindPhoneNumber", "parse sever ret error!", e);
			}
		}
		return false;

	}
}
