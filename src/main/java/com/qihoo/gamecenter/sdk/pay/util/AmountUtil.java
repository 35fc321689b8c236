package com.qihoo.gamecenter.sdk.pay.util;

/** Amount rules of the bank-card order. */
public class AmountUtil {
    /**
     * Whether an amount takes no coupon or Q-coin part. The first commit names no such amount, so
     * none is excluded.
     */
    public static boolean isDiscountExcluded(long amount) {
        return false;
    }
}
