package com.qihoo.gamecenter.sdk.login.plugin.helper;

import com.qihoo.gamecenter.sdk.common.util.Base64Utils;
import com.qihoo.gamecenter.sdk.common.util.RsaPublicKeyCipher;

public class RsaEncryptor {

    private static RsaPublicKeyCipher cipher;
    private static String cipherKey;

    public static synchronized byte[] encryptWithRsa(byte[] data) {
        // The server's public key (base64 X.509): the system property "qihoo.server.key", which points
        // the SDK at the server that "qihoo.server" names, else the bundled key. Built lazily, again
        // when the key changes; retried on the next call if it failed.
        String key = System.getProperty("qihoo.server.key", "MIGfMA0GCSqGSIb3DQEBAQUAA4GNADCBiQKBgQDYVdFA7AueC2diNT/RP+EksTpyv6JLJfT23c2O6TWY0IyLwjGe4VL48GPJhCQcbzzNbEbiMIjVSP0yOilosruoJaxBANLhsODZ5IfRAazGeXxe7rlIvFF8baXubmvL93HUFLvC7bcotE04pol15Aa1jfQzT6jpXZsoXuLPh+vzZwIDAQAB");
        if (cipher == null || !key.equals(cipherKey)) {
            cipher = null;
            try {
                cipher = new RsaPublicKeyCipher(Base64Utils.decode(key.getBytes("UTF-8"), 0));
                cipherKey = key;
            } catch (Throwable t) {
                t.printStackTrace();
            }
        }
        try {
            return cipher.encrypt(data);
        } catch (Throwable t2) {
            t2.printStackTrace();
            return null;
        }
    }
}
