/*
 * Fetches an SMS code for a phone number on a background thread. It builds a URL through
 * LoginUrls, requests it through HttpServerAgentWrap and decodes the reply with CryptoUtils, then
 * hands the code to the callback on the thread that constructed the task.
 */
package com.qihoo.gamecenter.sdk.login.plugin.request;

import android.content.Context;
import android.os.Handler;

import com.qihoo.gamecenter.sdk.login.plugin.helper.CryptoUtils;
import com.qihoo.gamecenter.sdk.login.plugin.helper.SmsResponse;
import com.qihoo.gamecenter.sdk.login.plugin.http.HttpServerAgentWrap;

public class SmsCodeTask {
    
    /**
     * Each mode carries the string code sent to LoginUrls as the send-mode parameter.
     */
    public enum SendMode {
        AccountExist("1"), 
        AccountNotExist("2"), 
        AlwaysSend("0");
        private String value;
        private SendMode(String value) {
            this.value = value;
        }
        public String getValue() {
            return value;
        }
    }
	
	private String appId;
	private Context context;
	private Handler handler;
	private SmsCodeCallback callback;
	private String smsCode;
	
	public SmsCodeTask(Context context, String appId) {
		this.appId = appId;
		this.context = context;
		// The Handler binds to the constructing thread's Looper, and every callback runs there.
		this.handler = new Handler();
	}
	
	public void fetchSmsCode(final int requestType, final String phone,
			final SendMode mode, SmsCodeCallback callback) {
		// Stored in a field, so a second fetch started before the first finishes sends both
		// results to the newer callback.
		this.callback = callback;

		new Thread() {

			@Override
			public void run() {
				// A null context ends the thread without ever calling the callback.
				if (context == null) {
					return;
				}
		    	final String smsUrl = LoginUrls.getSendSmsCodeUrl(context, phone, mode.getValue(), appId, requestType);
		    	
		    	// A null URL is reported as a null code rather than silently dropped.
		    	if (smsUrl == null) {
		    		handler.post(new Runnable() {

		    			@Override
		    			public void run() {
		    				if (SmsCodeTask.this.callback != null) {
		    					SmsCodeTask.this.callback.onSmsCode(null);
		    				}
		    			}

		    		});
		    		return;
		    	}
		    	
		        String encryptedResult = HttpServerAgentWrap.requestUrlWithParam(context, smsUrl, null);
				SmsResponse r = CryptoUtils.parseSmsResponse("SmsCodeFetcher", context, encryptedResult,smsUrl);

				smsCode = r.getSmsCode();
					
				// A delay of 0 just queues the callback on the handler's thread, where it reads
				// the smsCode field written by this worker.
				handler.postDelayed(new Runnable() {

					@Override
					public void run() {
						if (SmsCodeTask.this.callback != null) {
							SmsCodeTask.this.callback.onSmsCode(smsCode);
						}
					}

				}, 0);

			}
		}.start();
	}

}
