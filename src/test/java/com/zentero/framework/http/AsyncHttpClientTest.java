package com.zentero.framework.http;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.os.Looper;

import com.zentero.framework.http.json.JSONObjectResponseHandler;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.apache.http.Header;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import standin.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class AsyncHttpClientTest {
	private final Context context = RuntimeEnvironment.getApplication();
	private StandInServer server;
	private final List<String> events = new ArrayList<String>();
	private JSONObject reply;

	@Before
	public void start() throws Exception {
		server = StandInServer.start(0);
		server.route("/echo", (params, body) -> new JSONObject(params).put("body", body).toString());
	}

	@After
	public void stop() {
		server.stop();
	}

	private final JSONObjectResponseHandler handler = new JSONObjectResponseHandler() {
		@Override
		public void onSuccess(Header[] headers, JSONObject data) {
			events.add(Looper.myLooper() == Looper.getMainLooper() ? "success on main" : "success off main");
			reply = data;
		}

		@Override
		public void onFailed(int status) {
			events.add("failed " + status);
		}

		@Override
		public void onRetry(int delay, Exception e) {
			events.add("retry");
		}

		@Override
		public void onUploadProgress(int current, int total) {
			events.add("progress " + (current == total));
		}

		@Override
		public void onFinish() {
			events.add("finish");
		}
	};

	private void await(int count) throws Exception {
		for (int i = 0; i < 200 && events.size() < count; i++) {
			Thread.sleep(20);
			ShadowLooper.idleMainLooper(10, TimeUnit.MILLISECONDS);
		}
	}

	@Test
	public void postsAFormAndDeliversTheJsonOnTheMainThread() throws Exception {
		RequestParams params = new RequestParams();
		params.put("name", "李雷 & co");
		new AsyncHttpClient(context).post(server.url() + "/echo", params, handler);
		await(2);
		assertEquals("[success on main, finish]", events.toString());
		assertEquals("李雷 & co", reply.getString("name"));
	}

	@Test
	public void postsAMultipartBodyWithProgress() throws Exception {
		File file = File.createTempFile("upload", ".txt");
		Files.write(file.toPath(), "file content".getBytes("UTF-8"));
		RequestParams params = new RequestParams();
		params.put("kind", "log");
		params.put("upload", file);
		new AsyncHttpClient(context).post(server.url() + "/echo", params, handler);
		await(3);
		assertEquals("[progress false, success on main, finish]", events.toString());
		String body = reply.getString("body");
		assertTrue(body, body.contains("name=\"kind\"") && body.contains("\r\n\r\nlog\r\n"));
		assertTrue(body, body.contains("filename=\"" + file.getName() + "\"") && body.contains("file content"));
	}

	@Test
	public void aRefusedConnectionIsRetriedThenFails() throws Exception {
		String url = server.url() + "/echo";
		server.stop();
		new AsyncHttpClient(context).post(url, new RequestParams(), handler);
		await(3);
		assertEquals("[retry, retry, failed 4, finish]", events.toString());
	}
}
