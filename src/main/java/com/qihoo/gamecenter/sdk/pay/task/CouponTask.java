package com.qihoo.gamecenter.sdk.pay.task;

import android.content.Context;

import com.qihoo.gamecenter.sdk.common.task.HttpRequestTask;
import com.qihoo.gamecenter.sdk.common.util.AppInfo;
import com.qihoo.gamecenter.sdk.pay.Coupon;

import java.util.ArrayList;
import java.util.Map;
import java.util.TreeMap;

import org.json.JSONArray;
import org.json.JSONObject;

/** The user's coupons: execute(userId, accessToken, page, valid, used). */
public class CouponTask extends HttpRequestTask {
    public CouponTask(Context context, Callback2 callback) {
        super(context, callback, true);
    }

    public static class Result {
        private final ArrayList coupons = new ArrayList();

        public ArrayList getCoupons() {
            return coupons;
        }
    }

    @Override
    protected Map buildParams(Context context, String... args) {
        TreeMap params = OrderParams.userParams(context, getArgAt(0, args), getArgAt(1, args));
        if (params == null) {
            return null;
        }
        params.put("page", getArgAt(2, args));
        params.put("valid", getArgAt(3, args));
        params.put("used", getArgAt(4, args));
        AppInfo.buildSignedQuery(params, AppInfo.getAppSecret(context));
        return params;
    }

    @Override
    protected Object parseContent(JSONObject json) {
        Result result = new Result();
        JSONArray list = json.optJSONArray("coupons");
        for (int i = 0; list != null && i < list.length(); i++) {
            result.coupons.add(Coupon.fromJson(list.optJSONObject(i)));
        }
        return result;
    }

    @Override
    protected String getUrl() {
        return "https://api.paycenter.example/coupon/query_list.json";
    }

    @Override
    protected String buildUrl(Context context, String... args) {
        return null;
    }
}
