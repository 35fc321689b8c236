package com.zentero.framework.http;

import android.content.Context;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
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
		POOL.execute(new HttpRequestTask(context, post, handler, timeout, DEFAULT_RETRIES,
				DEFAULT_RETRY_INTERVAL, false, 0));
	}
}
