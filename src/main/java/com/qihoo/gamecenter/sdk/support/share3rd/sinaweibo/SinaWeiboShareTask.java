/*
 * Shares text, and optionally one local image, to Sina Weibo through a server API once a bind
 * check confirms the account is linked. startShare stores the context, intent and caller callback,
 * then runs WeiboBindChecker; only a reply with errno 0 and data.status 1 leads to doShare.
 * doShare runs shareWeibo on an AsyncTask, which validates the intent extras, sends the signed
 * request and decrypts the reply. The caller's callback receives either the bind-check reply or
 * the share result.
 */
package com.qihoo.gamecenter.sdk.support.share3rd.sinaweibo;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.text.TextUtils;

import com.qihoo.gamecenter.sdk.common.IDispatcherCallback;
import com.qihoo.gamecenter.sdk.common.ModuleHandlers;
import com.qihoo.gamecenter.sdk.login.plugin.helper.CryptoUtils;
import com.qihoo.gamecenter.sdk.login.plugin.helper.IntentParams;
import com.qihoo.gamecenter.sdk.login.plugin.helper.LoginCookieUtils;
import com.qihoo.gamecenter.sdk.login.plugin.http.HttpServerAgentWrap;
import com.qihoo.gamecenter.sdk.support.share3rd.dispatch.ShareRequester;
import com.qihoo.gamecenter.sdk.support.utils.Log2;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class SinaWeiboShareTask implements ModuleHandlers.Dispatcher {

	/**
	 * Set by the constructor but replaced on each startShare, so requests use the most recent
	 * context.
	 */
	private Context context;
	private Intent intent;
	IDispatcherCallback callback;
	/**
	 * Key created inside shareWeibo and used both to build the query and to decrypt its response,
	 * so the two must use the same value.
	 */
	private String desKey;
	/**
	 * 5 * 1024 * 1024 = 5,242,880 bytes; a file one byte larger is rejected with errno -2.
	 */
	private long maxImageSize = (5 * 1024 * 1024);
	private int step = 0; // 0:init, 1:checking, 2:shareweibo

	public SinaWeiboShareTask(Context context) {
		this.context = context;
	}
	
	@Override
	public void startShare(Context context, Intent intent,
			IDispatcherCallback callback) {
		Log2.log("Plugin.SinaWeiboShareTask", "begin SinaWeiboShareTask... ");
		this.context = context;
		this.intent = intent;
		this.callback = callback;
		this.step = 1;
		// A null reply, a parse failure, a nonzero errno or a status other than 1 all forward the
		// raw reply, possibly null, to the caller unchanged.
		checkBind(new IDispatcherCallback() {
			
			@Override
			public void onFinished(String data) {
				Log2.log("Plugin.SinaWeiboShareTask", "check bind res = ", data);
				
				boolean checkSucess = false;
					if (data != null) {
						try {
							JSONObject json = new JSONObject(data);
							JSONObject payload = null;
							int errno = json.optInt("errno", -1);
							if(0 == errno) {
								payload = json.optJSONObject("data");
								if(payload != null) {
									int status = payload.optInt("status", -1);
									if(1 == status) { // 已经绑定新浪微博
										// Marks success before the async share finishes, so the
										// caller hears only the share result and not this bind
										// reply.
										doShare();
										checkSucess = true;
									}
								}						
							}
						} catch (Exception ex) {
							Log2.log("Plugin.SinaWeiboShareTask", "run error!", ex);
						}
					}
					
				if(!checkSucess) {
					if (SinaWeiboShareTask.this.callback != null) {
						SinaWeiboShareTask.this.callback.onFinished(data);
					}
				}
			}
		});
	}

	private void checkBind(IDispatcherCallback callback) {
		Log2.log("Plugin.SinaWeiboShareTask", "doCheckBindSinaWeibo Entry!");
		WeiboBindChecker checker = new WeiboBindChecker(context);
		checker.check(context, intent, callback);
	}

	private void doShare() {
		Log2.log("Plugin.SinaWeiboShareTask", "doSinaWeiboShare Entry!");
		this.step = 2;
		// Runs the network request off the calling thread; onPostExecute hands the result back on
		// the main thread.
		AsyncTask<Void, Void, String> requestTask = new AsyncTask<Void, Void, String>() {

			protected String requestShare(Void... params) {
				// shareWeibo is supplied as the body provider, so validation and the HTTP call
				// both happen inside ShareRequester.request.
				return ShareRequester.request(context,
						new ShareRequester.RequestBodyProvider() {
							@Override
							public String getBody() {
								return shareWeibo();
							}
						});
			}

			protected void showResult(String result) {
				Log2.log("Plugin.SinaWeiboShareTask", "SinaWeiboShare result is " + result);
				
				// Refers to the outer task's callback field; a null network result becomes a 400
				// error JSON so the caller never gets null here.
				if(callback != null) {
					if(result == null) {
						result = CryptoUtils.buildErrorJson(400, "http request exception");
						callback.onFinished(result);
					} else {
						callback.onFinished(result);
					}
					
				}
			}

			@Override
			protected String doInBackground(Void... params) {
				return requestShare(params);
			}

			@Override
			protected void onPostExecute(String result) {
				showResult(result);
			}
		};
		requestTask.execute();
	}

	private String shareWeibo() {
		List<CryptoUtils.Param> plainList = new ArrayList<CryptoUtils.Param>();
		//Step 1 - Http call parameters
		String appid = IntentParams.getAppKey(context, intent);
		String nonce = CryptoUtils.generateUuid();
		String content = intent.getStringExtra("weibo_content");
		String picflag = intent.getStringExtra("weibo_content_pic");
		String uid = LoginCookieUtils.getStoredUid();
		
		plainList.add(new CryptoUtils.Param("appid", appid));
		plainList.add(new CryptoUtils.Param("nonce", nonce));
		
		List<CryptoUtils.Param> postParams = new ArrayList<CryptoUtils.Param>(); 
		postParams.add(new CryptoUtils.Param("content", content));
		postParams.add(new CryptoUtils.Param("access_token", uid));
		
		String sdkver = CryptoUtils.getSdkVersion();
		postParams.add(new CryptoUtils.Param("sdkver", sdkver));
		
		// Regenerated on every call, which overwrites the key from any earlier request.
		this.desKey = CryptoUtils.randomShortId();
		String baseUrl = "http://api.example/11/sinaweibo/share?";
		String shareUrl = CryptoUtils.buildRequestQuery(baseUrl, plainList, postParams, postParams, desKey);	

		Log2.log("Plugin.SinaWeiboShareTask","appid="+appid);
		Log2.log("Plugin.SinaWeiboShareTask","nonce="+nonce);
		Log2.log("Plugin.SinaWeiboShareTask","content="+content);
		Log2.log("Plugin.SinaWeiboShareTask","content_pic="+picflag);
		Log2.log("Plugin.SinaWeiboShareTask","sdkver = ", sdkver);
		Log2.log("Plugin.SinaWeiboShareTask", "url=" + shareUrl);
		
		// Checks run in a fixed order with distinct codes: empty content -1, missing file -4,
		// directory -5, oversize -2, wrong extension -3.
		if(TextUtils.isEmpty(content)) {
			return buildResult(-1, "微博分享内容为空");
		}
		
		if(!TextUtils.isEmpty(picflag)) {
			File file = new File(picflag);
			if(!file.exists()) {
				String result =  buildResult(-4, "微博分享指定的图片不存在");
				Log2.log("Plugin.SinaWeiboShareTask", "result=" + result);
				return result;
			}
			
			if(file.isDirectory()) {
				String result =  buildResult(-5, "微博分享指定的图片不存在");
				Log2.log("Plugin.SinaWeiboShareTask", "result=" + result);
				return result;
			}
			
			if(file.length() > this.maxImageSize) { // 5MB
				String result =  buildResult(-2, "微博分享图片文件过大");
				Log2.log("Plugin.SinaWeiboShareTask", "result=" + result);
				return result;
			}
			
			if(!isImageFile(picflag)) {
				String result = buildResult(-3, "微博分享的图片类型不对");
				Log2.log("Plugin.SinaWeiboShareTask", "result=" + result);
				return result;
			}
		}
		
		String httpResult = null;
		// Without an image a plain parameter request is sent; otherwise the file goes as the
		// "picture" part.
		if(TextUtils.isEmpty(picflag)) {
			httpResult = HttpServerAgentWrap.requestUrlWithParam(context, shareUrl, desKey);
		}
		else {
			httpResult = HttpServerAgentWrap.requestUrlWithParams(context, shareUrl, picflag, "picture", desKey);
		}
		String encryptedResult = CryptoUtils.decryptResponse(
				httpResult, desKey);
		Log2.log("Plugin.SinaWeiboShareTask", "result=" + encryptedResult);
		return encryptedResult;
	}



	/**
	 * Compares the text from the last dot to the end, ignoring case; "pic.JPG" gives ".JPG" and
	 * passes, while "/a.b/photo" gives ".b/photo" and fails.
	 */
	private boolean isImageFile(String fileParam) {
		
		int start = fileParam.lastIndexOf(".");
		if(start < 0){
			return false;
		}
		String str = fileParam.substring(start);
		
		if(".jpeg".equalsIgnoreCase(str) || ".jpg".equalsIgnoreCase(str) ) {
			return true;
		}
		if(".png".equalsIgnoreCase(str)) {
			return true;
		}
		if(".gif".equalsIgnoreCase(str)) {
			return true;
		}
		return false;
	}
	
	/**
	 * Local error replies carry data.status 0, the same shape as a server reply, so callers can
	 * parse both alike; returns null only if building the JSON throws.
	 */
	public static String buildResult(int errno, String errmsg) {
		try{
			JSONObject jsonObject = new JSONObject();
			jsonObject.put("errno", errno);
			jsonObject.put("errmsg", errmsg);
			jsonObject.put("time", System.currentTimeMillis());	
			JSONObject dataObj = new JSONObject();
			dataObj.put("status", 0);
			jsonObject.put("data", dataObj);
			return jsonObject.toString();
		}catch(Exception e) {}
		return null;
	}
}
