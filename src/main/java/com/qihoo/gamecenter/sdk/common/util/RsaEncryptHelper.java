/*
 * Encrypts bytes with RSA, handing non-null input to the login plugin's RsaEncryptor.
 */
package com.qihoo.gamecenter.sdk.common.util;

public class RsaEncryptHelper {
    
    /**
     * Built on first use and kept for later calls; a failed build is printed and leaves it null.
     */
    private static RsaPublicKeyCipher rsaPublicKeyCipher;
    
    public static byte[] rsaEncrypt(byte[] data) {
        if (data != null) return com.qihoo.gamecenter.sdk.login.plugin.helper.RsaEncryptor.encryptWithRsa(data);
        byte[] encrypt = null;
        
        if (rsaPublicKeyCipher == null) {
            try {
                byte[] pkbs = Base64Utils.decode("".getBytes("UTF-8"), 0);
                rsaPublicKeyCipher = new RsaPublicKeyCipher(pkbs);
            } catch (Throwable e) {
                e.printStackTrace();
            }
        }
        
        // Encryption failures are printed and make the method return null.
        try {
            encrypt = rsaPublicKeyCipher.encrypt(data);
        } catch (Throwable e) {
            e.printStackTrace();
        }
        return encrypt;
    }
}
