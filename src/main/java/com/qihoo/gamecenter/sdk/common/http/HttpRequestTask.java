/*
 * AsyncTask that runs one request for a BaseHttpTaskModel: onPreExecute calls the model's onStart,
 * doInBackground lets the model rewrite the parameters and calls HttpUtils, and onPostExecute
 * hands the HttpResult to the model's deliverResult.
 */
package com.qihoo.gamecenter.sdk.common.http;

import android.content.Context;
import android.os.AsyncTask;
import android.text.TextUtils;

import com.qihoo.gamecenter.sdk.common.net.model.BaseHttpTaskModel;
import com.qihoo.gamecenter.sdk.common.net.model.HttpResult;

import java.util.Map;
import java.util.concurrent.ExecutorService;

/**
 * 异步执行HTTP请求：一组参数时发GET请求，两组参数时发POST请求。
 * 
 */
public class HttpRequestTask extends AsyncTask<Map, Void, HttpResult>
{
    private Context context;
    private String url;
	private String tag;
    private BaseHttpTaskModel callback;
    private boolean cacheEnabled;
    private static ExecutorService executor;

	public HttpRequestTask(Context context, String url, String tag, BaseHttpTaskModel callback, boolean cacheEnabled) {
		this.context = context;
		this.url = url;
		this.tag = tag;
		this.callback = callback;
		this.cacheEnabled = cacheEnabled;
	}

	@Override
	protected HttpResult doInBackground(Map... params) {
		return doRequest(params);        
	}

	protected HttpResult doRequest(Map... params) {
		if(TextUtils.isEmpty(this.url)){
        	return null;
        }
		
		// One map means GET, with tag passed as the cookie and cacheEnabled as the encrypt flag;
		// two or more mean POST, with the second map as files; zero maps or an empty url give a
		// null result.
		int arrayLength= (params == null ? 0 : params.length);
		
		if(arrayLength ==1){
			if(callback!=null){
				params[0] = callback.processParams(params[0]);
			}
			
			return HttpUtils.get(this.context, this.url, params[0],this.tag, this.cacheEnabled);
		}else{
			if(params == null || params.length < 2){
				return null;
			}
			
			if(callback != null ){
				// The model may replace either map; the replacements are written back into params
				// before sending.
				params[0] = callback.processParams(params[0]);
				params[1] = callback.processExtraParams(params[1]);
			}
			return HttpUtils.post(this.context, this.url, params[0], params[1], this.tag);
		}
	}

	@Override
	protected void onPostExecute(HttpResult result) {
		deliverResult(result);
	}
	
	protected void deliverResult(HttpResult result){
		if(callback!=null){
			callback.deliverResult(result);
		}
	}

	@Override
	protected void onPreExecute() {
		if(callback!=null){
			callback.onStart();
		}
	}
	

}
