package com.qihoo.gamecenter.sdk.pay;

import org.json.JSONObject;

/** A coupon of the user's, as the coupon list answers it. */
public class Coupon {
    private String couponId;
    private String amount;
    private String limit;

    public static Coupon fromJson(JSONObject json) {
        Coupon coupon = new Coupon();
        coupon.couponId = json.optString("coupon_id");
        coupon.amount = json.optString("amount");
        coupon.limit = json.optString("limit");
        return coupon;
    }

    public String getCouponId() {
        return couponId;
    }

    public String getAmount() {
        return amount;
    }

    public String getLimit() {
        return limit;
    }
}
