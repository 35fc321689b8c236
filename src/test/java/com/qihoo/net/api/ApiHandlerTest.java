package com.qihoo.net.api;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import com.qihoo.antiaddiction.HttpRequestHelper;
import com.qihoo.gamecenter.sdk.common.ModuleLauncher;
import com.qihoo.gamecenter.sdk.common.util.HashUtil;
import com.qihoo.net.api.model.ApiResponse;
import com.qihoo.net.crypto.DesUtil;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.file.Files;
import java.util.concurrent.atomic.AtomicReference;
import java.util.stream.Collectors;

import standin.PayService;
import standin.SdkNetService;
import standin.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class ApiHandlerTest {
	private StandInServer server;
	private Activity activity;
	private final AtomicReference<ApiResponse> reply = new AtomicReference<ApiResponse>();

	@Before
	public void setUp() throws Exception {
		server = StandInServer.start(0);
		activity = Robolectric.buildActivity(Activity.class).setup().get();
		ModuleLauncher.init(activity);
	}

	@After
	public void tearDown() {
		server.stop();
	}

	private ApiResponse awaitReply() throws InterruptedException {
		for (int i = 0; i < 500 && reply.get() == null; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(10);
		}
		return reply.get();
	}

	/** The text body goes out DES-encrypted with the request's key; the encrypted reply is decrypted and parsed. */
	@Test
	public void encryptedRequestSendsDecryptsAndParses() throws Exception {
		EncryptedApiHandler handler = new EncryptedApiHandler();
		String key = handler.getSignKey();
		server.route("/api/text", (params, body) -> DesUtil.encryptDes(
				"{\"errno\":0,\"echo\":\"" + DesUtil.decryptDes(params.get("d"), key) + "\"}", key));
		handler.request(activity, server.url() + "/api/text?", null, new StringBuilder("hello"), reply::set);
		ApiResponse response = awaitReply();
		assertEquals(0, response.errno);
		assertEquals("{\"errno\":0,\"echo\":\"hello\"}", response.data);
	}

	/** The form's k and d go out encoded once: the pay stand-in reads the encrypted request and answers it encrypted. */
	@Test
	public void thePayStandInReadsAnEncryptedRequest() throws Exception {
		System.setProperty("qihoo.server.key", PayService.PUBLIC_KEY);
		PayService.USERS.put("u1", "at1");
		PayService.BALANCES.put("u1", 600L);
		try {
			HttpRequestHelper.postText(server.url() + "/internal/pay_user_balance_v2.json?", null,
					new StringBuilder("user_id=u1&access_token=at1"), reply::set);
			assertEquals(600, new JSONObject(awaitReply().data).getLong("balance"));
		} finally {
			System.clearProperty("qihoo.server.key");
			PayService.USERS.clear();
			PayService.BALANCES.clear();
		}
	}

	/** A signed GET carries the device params, rkey and a signid over them; the reply is decrypted. */
	@Test
	public void signedRequestCarriesSignatureAndDecryptsReply() throws Exception {
		BaseRequestHandler handler = new BaseRequestHandler();
		String key = handler.getSignKey();
		server.route("/api/signed", (params, body) -> {
			String signid = params.remove("signid");
			String raw = params.entrySet().stream().map(e -> e.getKey() + e.getValue()).sorted().collect(Collectors.joining());
			boolean signed = ("sign=" + HashUtil.md5Hex(raw)).equals(DesUtil.decryptDes(signid, key));
			return DesUtil.encryptDes("{\"errno\":" + (signed ? 0 : 1) + ",\"model\":" + params.containsKey("model") + "}", key);
		});
		handler.send(activity, server.url() + "/api/signed?", null, null, reply::set);
		ApiResponse response = awaitReply();
		assertNotNull(response.body);
		assertEquals(0, response.errorCode);
		assertEquals("{\"errno\":0,\"model\":true}", response.body);
	}

	/** A file is saved whole, also when it comes chunked; a reply with no body (here a 404) is a failure. */
	@Test
	public void fileDownloaderSavesTheFile() throws Exception {
		byte[] bytes = "plugin file".getBytes("UTF-8");
		SdkNetService.PLUGINS.put(7, bytes);
		File file = new File(activity.getFilesDir(), "plugin.zip");
		assertTrue(FileDownloader.download(server.url() + "/plugin/file?id=7", file.getPath()));
		assertArrayEquals(bytes, Files.readAllBytes(file.toPath()));
		assertFalse(FileDownloader.download(server.url() + "/plugin/file?id=8", file.getPath()));

		server.handler("/plugin/chunked", ex -> {
			ex.sendResponseHeaders(200, 0);
			try (java.io.OutputStream out = ex.getResponseBody()) {
				out.write(bytes);
			}
		});
		file.delete();
		assertTrue(FileDownloader.download(server.url() + "/plugin/chunked", file.getPath()));
		assertArrayEquals(bytes, Files.readAllBytes(file.toPath()));
	}
}
