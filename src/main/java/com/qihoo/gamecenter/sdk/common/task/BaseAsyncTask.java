/*
 * Base for one-shot background requests: doInBackground calls doRequest, which subclasses override
 * to fetch a reply string through the shared HttpAgent in settings. The result is then passed on
 * the UI thread to the ResultCallback given to executeWith.
 */
package com.qihoo.gamecenter.sdk.common.task;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;

import com.qihoo.gamecenter.sdk.common.domain.HttpAgent;
import com.qihoo.gamecenter.sdk.common.domain.HttpImageAgentImpl;

import java.util.concurrent.ExecutorService;

public class  BaseAsyncTask extends AsyncTask<String, String, String> {

	protected Context context;
	@SuppressWarnings("unused")
	protected Intent intent;
	protected HttpAgent settings;
	protected ResultCallback callback;
	protected String extra = null;
	/** The DES key of a request, which its reply is decrypted with. */
	protected String requestKey = null;

	private static ExecutorService executor;

	public BaseAsyncTask(Context context, Intent intent) {
		this.context = context;
		this.intent = intent;
		settings = HttpImageAgentImpl.getInstance(this.context);
	}

	/**
	 * The callback must be stored before execute, since onPostExecute reads it; as with any
	 * AsyncTask, a second execute on the same instance throws IllegalStateException.
	 */
	public void executeWith(ResultCallback callback, String... strings) {
		this.callback = callback;
		execute(strings);
	}
	
	@Override
	protected String doInBackground(String... strings) {
		return doRequest(strings);
	}

	/**
	 * Returns null unless overridden, so the callback then receives null.
	 */
	protected String doRequest(String... strings) {
		return null;
	}
	
	@Override
	protected void onPostExecute(String result) {
		deliverResult(result);
	}

	/**
	 * With no callback set, the result is dropped.
	 */
	protected void deliverResult(String result) {
		if(callback != null) {
			callback.onResult(result, context);
		}
	}

}
