package com.qihoo.net.crypto;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import android.util.Base64;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class CryptoTest {
	@Test
	public void desRoundTrips() {
		String key = DesUtil.randomShortId();
		String cipher = DesUtil.encryptDes("sign=0123abcd", key);
		assertNotEquals("sign=0123abcd", cipher);
		assertEquals("sign=0123abcd", DesUtil.decryptDes(cipher, key));
	}

	/** Only the server holds the private key: the request key comes out as one 1024-bit block. */
	@Test
	public void rsaEncryptsTheKeyForTheServer() {
		String first = RsaUtil.encryptRsa("k1234567");
		assertEquals(128, Base64.decode(first, Base64.DEFAULT).length);
		assertNotEquals(first, RsaUtil.encryptRsa("k1234567"));
	}
}
