package com.qihoo.net.crypto;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;

import android.util.Base64;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class CryptoTest {
	@Test
	public void desRoundTripsWithItsKeyOnly() {
		String key = DesUtil.randomShortId();
		String sealed = DesUtil.encryptDes("sign=a1b2&qid=42", key);
		assertNotEquals("sign=a1b2&qid=42", sealed);
		assertEquals("sign=a1b2&qid=42", DesUtil.decryptDes(sealed, key));
		assertNotEquals("sign=a1b2&qid=42", DesUtil.decryptDes(sealed, "otherkey"));
		assertNull(DesUtil.encryptDes("", key));
	}

	@Test
	public void rsaSealsTheKeyForTheServersPublicKey() {
		String first = RsaUtil.encryptRsa("k3y4des8");
		assertEquals(128, Base64.decode(first, Base64.DEFAULT).length);
		assertNotEquals(first, RsaUtil.encryptRsa("k3y4des8"));
		assertNull(RsaUtil.encryptRsa(""));
	}
}
