package com.qihoo.gamecenter.sdk.common.crypto;

import com.qihoo.gamecenter.sdk.common.util.Base64Utils;
import com.qihoo.gamecenter.sdk.common.util.RsaEncryptHelper;

/**
 * Encrypts what the SDK sends its servers with their RSA public key (that of {@link RsaEncryptHelper}:
 * the system property "qihoo.server.key" where it is set).
 */
public class KeyProvider {
	private static final KeyProvider INSTANCE = new KeyProvider();

	protected KeyProvider() {
	}

	public static KeyProvider getInstance() {
		return INSTANCE;
	}

	/** Base64 of the RSA-encrypted text, or null when it can't be encrypted. */
	public String encrypt(String text) {
		if (text == null) {
			return null;
		}
		// null where it can't be encrypted, as text too long for one RSA block
		byte[] encrypted = RsaEncryptHelper.rsaEncrypt(text.getBytes());
		return encrypted == null ? null : Base64Utils.encodeToString(encrypted, 2);
	}

	/** A request's DES key, encrypted for the server. */
	public String encryptKey(String key) {
		return encrypt(key);
	}
}
