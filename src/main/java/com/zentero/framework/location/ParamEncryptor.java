package com.zentero.framework.location;

import android.util.Base64;

import java.nio.charset.StandardCharsets;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/** The position protocol's envelope: DES/CBC, key and IV the key's first 8 bytes, in Base64. */
public class ParamEncryptor {

	public static String encrypt(String data, String key) {
		try {
			return Base64.encodeToString(cipher(Cipher.ENCRYPT_MODE, key)
					.doFinal(data.getBytes(StandardCharsets.UTF_8)), Base64.NO_WRAP);
		} catch (Exception e) {
			return "";
		}
	}

	public static String decrypt(String data, String key) throws Exception {
		return new String(cipher(Cipher.DECRYPT_MODE, key).doFinal(Base64.decode(data, Base64.NO_WRAP)),
				StandardCharsets.UTF_8);
	}

	private static Cipher cipher(int mode, String key) throws Exception {
		byte[] k = new byte[8];
		byte[] given = key.getBytes(StandardCharsets.UTF_8);
		System.arraycopy(given, 0, k, 0, Math.min(8, given.length));
		Cipher cipher = Cipher.getInstance("DES/CBC/PKCS5Padding");
		cipher.init(mode, new SecretKeySpec(k, "DES"), new IvParameterSpec(k));
		return cipher;
	}
}
