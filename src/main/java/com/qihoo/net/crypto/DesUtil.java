/*
 * Encrypts and decrypts strings with DES/CBC/PKCS5Padding, carrying the ciphertext as Base64 text.
 * The same key bytes serve as both the key and the IV, and every failure returns null instead of
 * throwing.
 */
package com.qihoo.net.crypto;

import android.text.TextUtils;
import android.util.Base64;

import java.util.UUID;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class DesUtil {
    public static String randomShortId() {
        // The first group of a random UUID string is 8 hex characters, so the id is always 8
        // characters long.
        String shotId = UUID.randomUUID().toString().substring(0, 8);
        return shotId;
    }

    public static String encryptDes(String content, String key) {
        if (!TextUtils.isEmpty(content) && !TextUtils.isEmpty(key)) {
            // getBytes uses the platform default charset, and decryptDes builds its String the
            // same way, so a round trip matches on one device.
            byte[] dataBytes = content.getBytes();
            byte[] keyBytes = key.getBytes();
            if (dataBytes != null && dataBytes.length > 0 && keyBytes != null && keyBytes.length > 0) {
                try {
                    // CBC needs an 8-byte IV, so a key whose byte length is not 8 fails at init
                    // and the method returns null.
                    IvParameterSpec iv = new IvParameterSpec(keyBytes);
                    SecretKeySpec key_e = new SecretKeySpec(keyBytes, "DES");
                    Cipher encryptCipher = Cipher.getInstance("DES/CBC/PKCS5Padding");
                    encryptCipher.init(Cipher.ENCRYPT_MODE, key_e, iv);
                    byte[] encryptedData = encryptCipher.doFinal(dataBytes);
                    // Base64.DEFAULT wraps lines and adds a trailing newline, which decryptDes's
                    // DEFAULT decode accepts.
                    return encryptedData != null && encryptedData.length > 0 ? new String(Base64.encode(encryptedData, Base64.DEFAULT)) : null;
                } catch (Throwable throwable) {
                    throwable.printStackTrace();
                    return null;
                }
            } else {
                return null;
            }
        } else {
            return null;
        }
    }

    public static String decryptDes(String data, String key) {
        if (!TextUtils.isEmpty(data) && !TextUtils.isEmpty(key)) {
            try {
                // A wrong key or corrupt padding throws in doFinal and returns null. An empty
                // plaintext also returns null.
                byte[] decoded = android.util.Base64.decode(data, Base64.DEFAULT);
                if (decoded != null && decoded.length > 0) {
                    IvParameterSpec ivps = new IvParameterSpec(key.getBytes());
                    SecretKeySpec sk = new SecretKeySpec(key.getBytes(), "DES");
                    Cipher dc = Cipher.getInstance("DES/CBC/PKCS5Padding");
                    dc.init(Cipher.DECRYPT_MODE, sk, ivps);
                    byte[] ba = dc.doFinal(decoded);
                    return ba != null && ba.length > 0 ? new String(ba) : null;
                } else {
                    return null;
                }
            } catch (Exception ex) {
                return null;
            }
        } else {
            return null;
        }
    }
}
