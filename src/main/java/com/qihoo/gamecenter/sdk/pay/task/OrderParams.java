package com.qihoo.gamecenter.sdk.pay.task;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.qihoo.gamecenter.sdk.common.ChannelUtil;
import com.qihoo.gamecenter.sdk.common.util.AppInfo;

import java.util.Map;
import java.util.TreeMap;

/**
 * The order request of a pay channel: the order fields of the bank-card order (CreditCardPayTask),
 * read from the pay intent, with the channel's bank code, signed, as a GET of the order server.
 */
public class OrderParams {
    /** Order fields and the pay intent's extras they are read from. */
    private static final String[][] FROM_INTENT = {{"notify_uri", "notify_uri"}, {"product_id", "product_id"},
            {"product_name", "product_name"}, {"amount", "amount"}, {"app_uname", "app_user_name"},
            {"app_uid", "app_user_id"}, {"app_ext1", "app_ext_1"}, {"app_ext2", "app_ext_2"},
            {"user_id", "qihoo_user_id"}, {"app_order_id", "app_order_id"}, {"access_token", "access_token"},
            {"order_source", "order_source_real"}, {"coupon_code", "coupon_id"}};

    public static String url(Context context, Intent intent, String bankCode, Map<String, String> extra) {
        TreeMap params = new TreeMap();
        for (String[] field : FROM_INTENT) {
            params.put(field[0], intent.getStringExtra(field[1]));
        }
        params.put("app_key", AppInfo.getAppKey(context));
        params.put("platform_id", "2");
        params.put("sign_type", "md5");
        params.put("sign_attr", "1");
        params.put("bank_code", bankCode);
        params.put("src", AppInfo.getSrc(context));
        params.put("ret_orderid", "1");
        params.put("channel", ChannelUtil.getChannel(context));
        if (extra != null) {
            params.putAll(extra);
        }
        return "https://mgame.example/internal/mobile_pay.json?" + AppInfo.buildSignedQuery(params, AppInfo.getPrivateKey(context));
    }

    /** The order's state (pay_status 1 paid): a signed GET of the order server with the order id and the user's fields. */
    public static String stateUrl(Context context, Intent intent, String orderId) {
        TreeMap params = userParams(context, intent.getStringExtra("qihoo_user_id"), intent.getStringExtra("access_token"));
        params.put("order_id", orderId);
        return "https://mgame.example/internal/query_order.json?" + AppInfo.buildSignedQuery(params, AppInfo.getPrivateKey(context));
    }

    /** The user fields of a signed pay request (user id, access token, app key), or null without them. */
    static TreeMap userParams(Context context, String userId, String accessToken) {
        if (TextUtils.isEmpty(userId) || TextUtils.isEmpty(accessToken)) {
            return null;
        }
        TreeMap params = new TreeMap();
        params.put("user_id", userId);
        params.put("access_token", accessToken);
        params.put("app_key", AppInfo.getAppKey(context));
        return params;
    }
}
