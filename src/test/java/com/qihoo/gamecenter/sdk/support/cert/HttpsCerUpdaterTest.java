package com.qihoo.gamecenter.sdk.support.cert;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import com.qihoo.gamecenter.sdk.common.SdkServerTest;
import com.qihoo.gamecenter.sdk.common.domain.SslVersionProvider;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.Base64;
import java.util.Map;

import standin.GameApp;
import standin.QihooService;

@RunWith(RobolectricTestRunner.class)
public class HttpsCerUpdaterTest extends SdkServerTest {

	@Test
	public void sendsTheSignedRequestOnceADay() throws Exception {
		QihooService.SIGNED_REQUESTS.clear();
		HttpsCerUpdater.startUpdate(context);
		await(() -> QihooService.SIGNED_REQUESTS.size() == 1);
		Map<String, String> request = QihooService.SIGNED_REQUESTS.get(0);
		assertEquals(GameApp.APP_ID, request.get("appid"));
		assertFalse(request.get("rkey").isEmpty());
		// the stand-in's certificate and its version, encrypted with the request's key, are stored
		byte[] certificate = Base64.getDecoder().decode(QihooService.CERTIFICATES.get("127.0.0.1"));
		await(() -> Arrays.equals(certificate, SslVersionProvider.getInstance().getCer(context, "127.0.0.1")));
		assertEquals("2", SslVersionProvider.getInstance().getVersion(context));

		HttpsCerUpdater.startUpdate(context);
		Thread.sleep(300);
		assertEquals(1, QihooService.SIGNED_REQUESTS.size());
	}
}
