package com.zentero.framework.http;

import android.content.Context;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.HttpEntityEnclosingRequest;
import org.apache.http.HttpException;
import org.apache.http.HttpRequestInterceptor;
import org.apache.http.HttpResponse;
import org.apache.http.HttpResponseInterceptor;
import org.apache.http.HttpVersion;
import org.apache.http.client.methods.HttpRequestBase;
import org.apache.http.entity.BasicHttpEntity;
import org.apache.http.message.BasicHeader;
import org.apache.http.message.BasicHttpResponse;
import org.apache.http.protocol.BasicHttpContext;
import org.apache.http.protocol.HttpContext;

/**
 * Sends one Apache request over the platform's HttpURLConnection (the platform has no Apache
 * connection stack), running the task's interceptors on the request and the response.
 */
class ResilientHttpClient {

	enum UrlScheme { HTTP, HTTPS, OTHER }

	private final String url;
	private final int timeout;
	private final List<HttpRequestInterceptor> requestInterceptors = new ArrayList<HttpRequestInterceptor>();
	private final List<HttpResponseInterceptor> responseInterceptors = new ArrayList<HttpResponseInterceptor>();
	private HttpURLConnection connection;

	ResilientHttpClient(Context context, String url, int timeout) {
		this.url = url;
		this.timeout = timeout;
	}

	static UrlScheme schemeOf(String url) {
		String u = url == null ? "" : url.toLowerCase();
		return u.startsWith("https://") ? UrlScheme.HTTPS : u.startsWith("http://") ? UrlScheme.HTTP : UrlScheme.OTHER;
	}

	void addRequestInterceptor(HttpRequestInterceptor interceptor) {
		requestInterceptors.add(interceptor);
	}

	void addResponseInterceptor(HttpResponseInterceptor interceptor) {
		responseInterceptors.add(interceptor);
	}

	HttpResponse execute(HttpRequestBase request) throws IOException, HttpException {
		HttpContext context = new BasicHttpContext();
		for (HttpRequestInterceptor interceptor : requestInterceptors) {
			interceptor.process(request, context);
		}
		connection = (HttpURLConnection) new URL(url).openConnection();
		connection.setConnectTimeout(timeout);
		connection.setReadTimeout(timeout);
		connection.setRequestMethod(request.getMethod());
		for (Header header : request.getAllHeaders()) {
			connection.addRequestProperty(header.getName(), header.getValue());
		}
		HttpEntity body = request instanceof HttpEntityEnclosingRequest
				? ((HttpEntityEnclosingRequest) request).getEntity() : null;
		if (body != null) {
			connection.setDoOutput(true);
			if (body.getContentType() != null) {
				connection.setRequestProperty("Content-Type", body.getContentType().getValue());
			}
			long length = body.getContentLength();
			if (length >= 0) {
				connection.setFixedLengthStreamingMode(length);
			} else {
				connection.setChunkedStreamingMode(0);
			}
			try (OutputStream out = connection.getOutputStream()) {
				body.writeTo(out);
			}
		}
		int code = connection.getResponseCode();
		BasicHttpResponse response = new BasicHttpResponse(HttpVersion.HTTP_1_1, code, connection.getResponseMessage());
		for (Map.Entry<String, List<String>> field : connection.getHeaderFields().entrySet()) {
			for (String value : field.getKey() == null ? new ArrayList<String>() : field.getValue()) {
				response.addHeader(field.getKey(), value);
			}
		}
		InputStream in = code >= 400 ? connection.getErrorStream() : connection.getInputStream();
		if (in != null) {
			BasicHttpEntity entity = new BasicHttpEntity();
			entity.setContent(in);
			entity.setContentLength(connection.getContentLength());
			if (connection.getContentEncoding() != null) {
				entity.setContentEncoding(new BasicHeader("Content-Encoding", connection.getContentEncoding()));
			}
			response.setEntity(entity);
		}
		for (HttpResponseInterceptor interceptor : responseInterceptors) {
			interceptor.process(response, context);
		}
		return response;
	}

	void close() {
		if (connection != null) {
			connection.disconnect();
		}
	}
}
