/*
 * Computes MD5 digests of strings and files and turns them into text. String input is encoded as
 * UTF-8 and hashed in one pass. Files are streamed in 1024-byte chunks into the same algorithm.
 * md5Hex and md5File share toHex, which turns the 16-byte digest into 32 lowercase hex characters,
 * while md5String keeps the raw bytes. The other public methods are aliases that forward to these.
 */
package com.qihoo.gamecenter.sdk.common.util;

import android.text.TextUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class HashUtil {
    /**
     * Filled by the static block with '0' to '9' and then 'a' to 'f', so index n holds the hex
     * digit for n.
     */
    private static final char[] HEX_DIGITS = new char[16];
    
    static {
    	int i = 0;
        for (char c = '0'; c <= '9'; c++) {
            HEX_DIGITS[i++] = c;
        }
        for (char c = 'a'; c <= 'f'; c++) {
            HEX_DIGITS[i++] = c;
        }
    }

    /**
     * Returns the input itself when it is null or empty, or when encoding or hashing throws, so a
     * caller cannot tell a failed hash from the original string.
     */
    public static String md5Hex(String orig) {
        if (!TextUtils.isEmpty(orig)) {
            try {
                byte[] bytes = orig.getBytes("UTF-8");
                if (bytes != null && bytes.length > 0) {
                    MessageDigest algorithm = MessageDigest.getInstance("MD5");
                    algorithm.update(bytes);
                    byte messageDigest[] = algorithm.digest();
                    orig = toHex(messageDigest);
                }
            } catch (NoSuchAlgorithmException e) {
                CommonLog.error("MD5Util", e.toString());
            } catch (UnsupportedEncodingException e) {
                CommonLog.error("MD5Util", e.toString());
            } catch (Exception e) {
                CommonLog.error("MD5Util", e.toString());
            }
        }
        return orig;
    }
    
    public static String md5String(String orig){
    	if (!TextUtils.isEmpty(orig)) {
            try {
                byte[] bytes = orig.getBytes("UTF-8");
                if (bytes != null && bytes.length > 0) {
                    MessageDigest algorithm = MessageDigest.getInstance("MD5");
                    algorithm.update(bytes);
                    byte messageDigest[] = algorithm.digest();
                    // ISO-8859-1 maps each byte to one char with the same value from 0 to 255, so
                    // the result is a 16-char string that converts back to the exact digest bytes.
                    orig = new String(messageDigest, "ISO-8859-1");
                }
            } catch (NoSuchAlgorithmException e) {
            	CommonLog.error("MD5Util", e.toString());
            } catch (UnsupportedEncodingException e) {
            	CommonLog.error("MD5Util", e.toString());
            } catch (Exception e) {
            	CommonLog.error("MD5Util", e.toString());
            }
        }
        return orig;
    }

    private static String toHex(byte buffer[]) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < buffer.length; i++) {
            // Masking before the shift removes sign extension: byte 0xA7 is -89, & 0xf0 gives
            // 0xA0, and >> 4 gives 10, so 'a' is appended; the low nibble 0x07 then gives '7'.
            sb.append(HEX_DIGITS[(buffer[i] & 0xf0) >> 4]);
            sb.append(HEX_DIGITS[buffer[i] & 0x0f]);
        }
        return sb.toString();
    }

	
	public static String md5File(File file) {
		// Returns null for a path that is not a regular file, and also when opening or reading the
		// file throws.
		if(!file.isFile()){
			return null;
		}
		MessageDigest digest = null;
		FileInputStream in = null;
		byte buffer[] = new byte[1024];
		int len;
		try {
			digest = MessageDigest.getInstance("MD5");
			in = new FileInputStream(file);
			while ((len = in.read(buffer, 0, 1024)) != -1) {
				digest.update(buffer, 0, len);
			}
			in.close();
		} catch (Exception e) {
			e.printStackTrace();
			if (in != null) {
				try {
					in.close();
				} catch (Exception ignored) {
				}
			}
			return null;
		}
		return toHex(digest.digest());
	}

	public static String hash(String orig) {
		return md5Hex(orig);
	}

	public static String md5(String orig) {
		return md5Hex(orig);
	}

	public static String getHash(String orig) {
		return md5Hex(orig);
	}

	public static String md5(File file) {
		return md5File(file);
	}

	public static String getFileMd5(File file) {
		return md5File(file);
	}
}
