package com.qihoo.gamecenter.sdk.pay.util;

/** The debug "st" token of the orders, hashed as the bank-card order hashes its own. */
public class TokenCipher {
    public static String encrypt(String text) {
        return HashUtil.md5(text);
    }
}
