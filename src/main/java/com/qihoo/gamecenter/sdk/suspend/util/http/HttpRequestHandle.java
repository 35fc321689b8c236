package com.qihoo.gamecenter.sdk.suspend.util.http;

import android.content.Context;
import android.os.AsyncTask;

import java.util.Map;

/**
 * One signed request of HttpClient on a worker thread; its listener gets the result on the main
 * thread. A server that encrypts its replies is asked by post, others by get; a request that gets
 * no reply gives a failed result.
 */
public class HttpRequestHandle extends AsyncTask<Map, Void, TaskResult> {
	private final Context context;
	private final String path;
	private final BaseTask listener;
	private final String logid;
	private final boolean serverSupportCrypt;

	public HttpRequestHandle(Context context, String path, BaseTask listener, String logid, boolean serverSupportCrypt) {
		this.context = context;
		this.path = path;
		this.listener = listener;
		this.logid = logid;
		this.serverSupportCrypt = serverSupportCrypt;
	}

	@Override
	protected TaskResult doInBackground(Map... params) {
		TaskResult result = serverSupportCrypt ? HttpClient.post(context, path, params[0], null, logid)
				: HttpClient.get(context, path, params[0], logid, false);
		return result != null ? result : new TaskResult(null);
	}

	@Override
	protected void onPostExecute(TaskResult result) {
		if (listener != null) {
			listener.onRequestFinished(result);
		}
	}
}
