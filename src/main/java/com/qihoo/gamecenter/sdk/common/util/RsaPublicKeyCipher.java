/*
 * Parses an X.509-encoded RSA public key once and encrypts byte arrays with it using PKCS#1 v1.5
 * padding; any failure is rethrown unchecked.
 */
package com.qihoo.gamecenter.sdk.common.util;

import java.security.KeyFactory;
import java.security.interfaces.RSAPublicKey;
import java.security.spec.X509EncodedKeySpec;

import javax.crypto.Cipher;

public class RsaPublicKeyCipher {
  private RSAPublicKey publicKey;
  
  private static final byte[] emptyBytes = new byte[] { };
  
  public RsaPublicKeyCipher( 
    byte[] buf 
  ) {
    try {
      // A 140-byte key is copied into a 162-byte buffer before parsing; any length other than 140
      // or 162 is rejected.
      if(buf.length==140){//没有调整
        byte[] _buf = new byte[162];
        int i;
        for(i = 0; i < emptyBytes.length; i++)
          _buf[i] = emptyBytes[i];
        
        int j = 0;
        for(; i < _buf.length; i++) {
          _buf[i] = buf[j];
          j++;
        }
        buf = _buf;
      } else if(buf.length!=162)
        throw new RuntimeException(
          "Invalid Buffer Length: " + buf.length + " of Public Key"
        );
      
      publicKey = (RSAPublicKey)KeyFactory.getInstance("RSA").generatePublic( 
        new X509EncodedKeySpec(buf) 
      );
    } catch( Throwable t ) {
      throw sneakyThrow( t );
    }
  }

  public byte[] encrypt( 
    byte[] bytes 
  ) {
    try {
      RSAPublicKey publicKey = this.publicKey;
      // A new Cipher is made on each call; doFinal rejects input longer than the key's modulus
      // size minus 11 bytes.
      Cipher cipher = Cipher.getInstance( "RSA/None/PKCS1Padding" );
      cipher.init( Cipher.ENCRYPT_MODE, publicKey);
      return cipher.doFinal(bytes);
    } catch( Throwable t ) {
      throw sneakyThrow( t );
    }
  }

  /**
   * Rethrows any Throwable, checked or not, without declaring it; the RuntimeException return type
   * only lets callers write throw sneakyThrow(t).
   */
  @SuppressWarnings( "unchecked" )
  private static <T extends Throwable> RuntimeException sneakyThrow( 
    Throwable t
  ) throws T {
    throw (T)t;
  }
}
