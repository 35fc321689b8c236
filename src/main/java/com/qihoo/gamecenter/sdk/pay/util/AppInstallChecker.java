package com.qihoo.gamecenter.sdk.pay.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;

import com.qihoo.gamecenter.sdk.common.util.AppInfo;
import com.qihoo.gamecenter.sdk.pay.component.PayDialog;

import org.json.JSONException;
import org.json.JSONObject;

/** Intent, install and result helpers of the pay screens. */
public class AppInstallChecker {
    public static boolean hasExtra(Intent intent, String name) {
        return intent != null && intent.hasExtra(name);
    }

    public static boolean isAppInstalled(Context context, String pkgName) {
        return AppInfo.isAppInstalled(context, pkgName);
    }

    /** The result a pay screen left by the user hands back: error code -1 and its function code. */
    public static String makeCallbackResult(int functionCode) {
        try {
            return new JSONObject().put("error_code", -1).put("function_code", functionCode).toString();
        } catch (JSONException e) {
            return "{\"error_code\":-1}";
        }
    }

    /**
     * The coupon page: the coupon (coupon_id, coupon_amount) against the amount (pay_amount, in fen).
     * Using it or paying without it goes on with the pay function of pay_type_flag in the SDK's
     * container activity, the order carrying the coupon or not.
     */
    public static void showCoupon(final Activity activity, final Intent intent) {
        long amount = AppInfo.parseNumber(intent.getStringExtra("pay_amount"));
        long coupon = AppInfo.parseNumber(intent.getStringExtra("coupon_amount"));
        final PayDialog page = new PayDialog(activity);
        page.setLeftButton("使用优惠券", new View.OnClickListener() {
            public void onClick(View v) {
                page.dismiss();
                pay(activity, new Intent(intent));
            }
        }, new int[]{-1073741738, -1073741737});
        page.setRightButton("不使用", new View.OnClickListener() {
            public void onClick(View v) {
                page.dismiss();
                Intent without = new Intent(intent);
                without.removeExtra("coupon_id");
                pay(activity, without);
            }
        }, -1073741736, -1073741735);
        page.setCancelable(false);
        page.setCloseVisible(false);
        String text = String.format("订单金额：%.2f元\n优惠券：-%.2f元\n使用后支付：%.2f元", amount / 100.0, coupon / 100.0, (amount - coupon) / 100.0);
        page.setContent(page.createMessageView(text, 17), AppInfo.dipToPx(activity, 300.0F), -2);
        page.show();
    }

    private static void pay(Activity activity, Intent pay) {
        pay.putExtra("function_code", pay.getIntExtra("pay_type_flag", 0));
        pay.setClassName(activity, "com.qihoo.gamecenter.sdk.activity.ContainerActivity");
        activity.startActivity(pay);
    }
}
