package com.zentero.framework.http;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.message.BasicNameValuePair;

/**
 * Runs requests on worker threads; the handler's callbacks come on the main thread, from which
 * the request must be made. A body with files is multipart and reports its upload progress.
 */
public class AsyncHttpClient {

	static final int DEFAULT_TIMEOUT = 15 * 1000;
	static final int DEFAULT_RETRIES = 2;
	static final int DEFAULT_RETRY_INTERVAL = 1000;

	private static final ExecutorService POOL = Executors.newCachedThreadPool();
	private static final Set<ResponseHandler> IN_FLIGHT = Collections.synchronizedSet(new HashSet<ResponseHandler>());

	private final Context context;
	private int timeout = DEFAULT_TIMEOUT;

	public AsyncHttpClient(Context context) {
		this.context = context;
	}

	public void setTimeout(int timeout) {
		this.timeout = timeout;
	}

	public void post(String url, RequestParams params, ResponseHandler handler) {
		handler.setIsAsyncRequest(true);
		HttpPost post = new HttpPost(url);
		if (params.getFiles().isEmpty()) {
			List<NameValuePair> pairs = new ArrayList<NameValuePair>();
			for (Map.Entry<String, String> e : params.getParams().entrySet()) {
				pairs.add(new BasicNameValuePair(e.getKey(), e.getValue()));
			}
			post.setEntity(new UrlEncodedFormEntity(pairs, StandardCharsets.UTF_8));
		} else {
			MultipartEntity entity = new MultipartEntity(handler);
			for (Map.Entry<String, String> e : params.getParams().entrySet()) {
				entity.addParam(e.getKey(), e.getValue());
			}
			for (Map.Entry<String, File> e : params.getFiles().entrySet()) {
				entity.addFileParam(e.getKey(), e.getValue(), e.getValue().getName(),
						MultipartEntity.CONTENT_TYPE_OCTET);
			}
			post.setEntity(entity);
		}
		final HttpRequestTask task = new HttpRequestTask(context, post, handler, timeout, DEFAULT_RETRIES,
				DEFAULT_RETRY_INTERVAL, false, 0);
		final Handler main = new Handler(Looper.getMainLooper());
		// the handler's messages hold it weakly: keep it until they have all been handled
		IN_FLIGHT.add(handler);
		POOL.execute(new Runnable() {
			@Override
			public void run() {
				task.run();
				main.post(new Runnable() {
					@Override
					public void run() {
						IN_FLIGHT.remove(handler);
					}
				});
			}
		});
	}
}
