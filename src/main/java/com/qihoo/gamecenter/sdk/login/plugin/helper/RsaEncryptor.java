package com.qihoo.gamecenter.sdk.login.plugin.helper;

import com.qihoo.gamecenter.sdk.common.util.Base64Utils;
import com.qihoo.gamecenter.sdk.common.util.RsaPublicKeyCipher;

public class RsaEncryptor {

    private static RsaPublicKeyCipher cipher;

    public static byte[] encryptWithRsa(byte[] data) {
        // Built lazily from the bundled public key; retried on the next call if it failed.
        if (cipher == null) {
            try {
                cipher = new RsaPublicKeyCipher(Base64Utils.decode("MIGfMA0GCSqGSIb3DQEBAQUAA4GNADCBiQKBgQDYVdFA7AueC2diNT/RP+EksTpyv6JLJfT23c2O6TWY0IyLwjGe4VL48GPJhCQcbzzNbEbiMIjVSP0yOilosruoJaxBANLhsODZ5IfRAazGeXxe7rlIvFF8baXubmvL93HUFLvC7bcotE04pol15Aa1jfQzT6jpXZsoXuLPh+vzZwIDAQAB".getBytes("UTF-8"), 0));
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
