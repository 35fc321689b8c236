/*
 * Encrypts and decrypts strings with DES in CBC mode and PKCS5 padding, keyed by a string from the
 * caller. Encryption turns the text into UTF-8 bytes, runs them through the cipher, then
 * Base64-encodes and optionally URL-encodes the result; decryption undoes these steps in reverse
 * order. Each step returns null for null input, and logs and returns null on failure. So a failure
 * anywhere makes the whole chain return null rather than throw. encrypt and decrypt are the
 * Base64-only forms.
 */
package com.qihoo.gamecenter.sdk.common.util;

import java.net.URLDecoder;
import java.net.URLEncoder;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;
import javax.crypto.spec.IvParameterSpec;

public class EncryptUtil {
	
	public static String encryptUrlEncoded(String content, String key) {
		String base64Encoded = encryptBase64(content, key);
		String urlEncoded = urlEncode(base64Encoded);
		return urlEncoded;
	}
	
	/**
	 * Must receive the URL-encoded form: URL-decoding raw Base64 would turn each '+' into a space
	 * and break the Base64 step.
	 */
	public static String decryptUrlEncoded(String encryptContent, String key) {
		String urlDecoded = urlDecode(encryptContent);
		String decrypted = decryptBase64(urlDecoded, key);
		return decrypted;
	}
	
	public static String encryptBase64(String content, String key) {
		byte encryptedBytes[] = encryptBytes(content, key);
		String base64Encoded = base64Encode(encryptedBytes);
		return base64Encoded;
	}
	
	public static String decryptBase64(String encryptContent, String key) {
		byte decodedBytes[] = base64Decode(encryptContent);
		String decrypted = decryptBytes(decodedBytes, key);
		return decrypted;
	}
	
	public static byte[] encryptBytes(String content, String key) {
		byte encryptedBytes[] = null;
		// An empty string gives null rather than an empty ciphertext, so encrypt("") returns null.
		if (content != null && content.length() > 0) {
			try {
				Cipher encryptCipher = getEncryptCipher(key);
				byte sourceBytes[] = content.getBytes("UTF-8");
				encryptedBytes = encryptCipher.doFinal(sourceBytes);
			} catch (Exception e) {
				CommonLog.error("EncryptUtil", e.toString());
			}
		}
		return encryptedBytes;	
	}
	
	public static String base64Encode(byte encryptedBytes[]) {
		String encoded = null;
		if (encryptedBytes != null) {
			try {
				// Uses the same flag value as base64Decode; the two must stay in step for a round
				// trip to work.
				encoded = Base64Utils.encode(encryptedBytes, 2);
			} catch (Exception e) {
				CommonLog.error("EncryptUtil", e.toString());
			}
		}
		return encoded;
	}
	
	public static String urlEncode(String content) {
		String encoded = null;
		if (content != null && content.length() > 0) {
			try {
				encoded = URLEncoder.encode(content, "UTF-8");
			} catch (Exception e) {
				CommonLog.error("EncryptUtil", e.toString());
			}
		}
		return encoded;
	}
	
	public static String urlDecode(String encryptContent) {
		String decodedContent = null;
		if (encryptContent != null && encryptContent.length() > 0) {
			try {
				decodedContent = URLDecoder.decode(encryptContent, "UTF-8");
			} catch (Exception e) {
				CommonLog.error("EncryptUtil", e.toString());
			}
		}
		return decodedContent;
	}
	
	public static byte[] base64Decode(String encryptContent) {
		byte decodedBytes[] = null;
		if (encryptContent != null && encryptContent.length() > 0) {
			try {
				decodedBytes = Base64Utils.decode(encryptContent, 2);
			} catch (Exception e) {
				CommonLog.error("EncryptUtil", e.toString());
			}
		}
		return decodedBytes;
	}
	
	public static String decryptBytes(byte encryptContentBytes[], String key) {
		String decryptedContent = null;
		if (encryptContentBytes != null) {
			try {
				Cipher decryptCipher = getDecryptCipher(key);
				// Key or padding errors thrown here are caught, and the method returns null.
				byte decryptedBytes[] =  decryptCipher.doFinal(encryptContentBytes);
				decryptedContent = new String(decryptedBytes, "UTF-8");
			} catch (Exception e) {
				CommonLog.error("EncryptUtil", e.toString());
			}
		}
		return decryptedContent;
	}
	
    public static Cipher getEncryptCipher(String key) {
    	try {
    	    // DESKeySpec uses the first 8 bytes of the key and throws if there are fewer. The IV
    	    // is built from all the key bytes, and DES needs an 8-byte IV. So in practice the key
    	    // must encode to exactly 8 UTF-8 bytes.
    	    DESKeySpec dks = new DESKeySpec(key.getBytes("UTF-8"));
    	    SecretKeyFactory keyFactory = SecretKeyFactory.getInstance("DES");
    	    SecretKey secretKey = keyFactory.generateSecret(dks);
    	    Cipher cipher = Cipher.getInstance("DES/CBC/PKCS5Padding");
    		IvParameterSpec iv = new IvParameterSpec(key.getBytes("UTF-8"));
    	    cipher.init(Cipher.ENCRYPT_MODE, secretKey, iv);
    		return cipher;
    	} catch(Throwable throwable) {
    		// Setup exceptions escape unwrapped; in encryptBytes and decryptBytes they land in the
    		// catch and become null.
    		throw rethrow(throwable);
    	}
    }
	
    public static Cipher getDecryptCipher(String key) {
    	try {
    	    DESKeySpec dks = new DESKeySpec(key.getBytes("UTF-8"));
    	    SecretKeyFactory keyFactory = SecretKeyFactory.getInstance("DES");
    	    SecretKey secretKey = keyFactory.generateSecret(dks);
    	    Cipher cipher = Cipher.getInstance("DES/CBC/PKCS5Padding");
    	    IvParameterSpec iv = new IvParameterSpec(key.getBytes("UTF-8"));
    	    cipher.init(Cipher.DECRYPT_MODE, secretKey, iv);
    	    return cipher;
    	} catch(Throwable throwable) {
    		throw rethrow(throwable);
    	}
    }

    // 不经包装地重新抛出原始异常
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
    	// The unchecked cast to T lets checked exceptions pass without being declared. The method
    	// never returns; its RuntimeException return type exists only so callers can write throw
    	// and satisfy the compiler.
    	throw (T) thrown;
    }

	public static String encrypt(String content, String key) {
		return encryptBase64(content, key);
	}

	public static String decrypt(String encryptContent, String key) {
		return decryptBase64(encryptContent, key);
	}
}
