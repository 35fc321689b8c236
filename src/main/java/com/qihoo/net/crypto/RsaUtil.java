/*
 * Encrypts a string with an embedded RSA public key using PKCS#1 padding and returns the
 * ciphertext as Base64 text, or null on empty input or any failure.
 */
package com.qihoo.net.crypto;

import android.text.TextUtils;
import android.util.Base64;

import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.interfaces.RSAPublicKey;
import java.security.spec.X509EncodedKeySpec;

import javax.crypto.Cipher;

public class RsaUtil {

    public static String encryptRsa(String content) {

        if (TextUtils.isEmpty(content)) {
            return null;
        }

        try {
            // The key is Base64 of an X.509-encoded public key, the form parsePublicKey expects.
            String pk = "MIGfMA0GCSqGSIb3DQEBAQUAA4GNADCBiQKBgQDYVdFA7AueC2diNT/RP+EksTpyv6JLJfT23c2O6TWY0IyLwjGe4VL48GPJhCQcbzzNbEbiMIjVSP0yOilosruoJaxBANLhsODZ5IfRAazGeXxe7rlIvFF8baXubmvL93HUFLvC7bcotE04pol15Aa1jfQzT6jpXZsoXuLPh+vzZwIDAQAB";

            RSAPublicKey publicKey = parsePublicKey(pk);
            if (null != publicKey) {
                KeyFactory factory = KeyFactory.getInstance("RSA");
                // The parsed key is re-encoded and rebuilt from its own encoding, which gives an
                // equivalent key.
                PublicKey pub = factory.generatePublic(new X509EncodedKeySpec(publicKey.getEncoded()));
                Cipher cipher = Cipher.getInstance("RSA/None/PKCS1Padding");
                cipher.init(Cipher.ENCRYPT_MODE, pub);
                // PKCS#1 padding limits the plaintext to the key's byte size minus 11. Longer
                // content throws here and ends in null.
                byte[] encryptedData = cipher.doFinal(content.getBytes());
                return encryptedData != null
                        && encryptedData.length > 0
                        ? new String(Base64.encode(encryptedData, Base64.DEFAULT))
                        : null;
            }
        } catch (Exception e) {

        }
        return null;
    }

    /**
     * Empty input returns null. Other failures are rethrown unchanged, and exceptions among them
     * are caught by encryptRsa and become null.
     */
    private static RSAPublicKey parsePublicKey(String source) {

        try {
            if (TextUtils.isEmpty(source)) {
                return null;
            }

            byte[] keyBytes = Base64.decode(source, Base64.DEFAULT);
            if (null != keyBytes && keyBytes.length > 0) {
                X509EncodedKeySpec keySpec = new X509EncodedKeySpec(keyBytes);
                KeyFactory keyFactory = KeyFactory.getInstance("RSA");
                return (RSAPublicKey) keyFactory.generatePublic(keySpec);
            }
            return null;
        } catch (Throwable e) {
            throw rethrowUnchecked(e);
        }
    }

    // Rethrows a checked exception without declaring it
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrowUnchecked(Throwable thrown) throws T {
        // The cast to T is erased at runtime, so the original throwable propagates without being
        // wrapped. The RuntimeException return type lets callers write "throw".
        throw (T) thrown;
    }
}
