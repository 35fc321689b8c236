package com.qihoo.gamecenter.sdk.common.crypto;

import com.qihoo.gamecenter.sdk.common.util.Base64Utils;
import com.qihoo.gamecenter.sdk.common.util.RsaEncryptHelper;
import com.qihoo.gamecenter.sdk.common.util.RsaPublicKeyCipher;

/** Encrypts what the SDK sends its servers with their RSA public key (that of {@link RsaEncryptHelper}). */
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
		// The system property "qihoo.server.key" (base64 X.509) is the public key of the server that
		// "qihoo.server" points the SDK at; unset, the SDK's own key is used.
		String serverKey = System.getProperty("qihoo.server.key");
		byte[] encrypted = null;
		try {
			encrypted = serverKey != null
					? new RsaPublicKeyCipher(Base64Utils.decode(serverKey.getBytes(), 0)).encrypt(text.getBytes())
					: RsaEncryptHelper.rsaEncrypt(text.getBytes());
		} catch (Throwable t) {
			// as with the SDK's own key (RsaEncryptor): text too long for one RSA block gives null
		}
		return encrypted == null ? null : Base64Utils.encodeToString(encrypted, 2);
	}

	/** A request's DES key, encrypted for the server. */
	public String encryptKey(String key) {
		return encrypt(key);
	}
}
