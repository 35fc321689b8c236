/*
 * Helpers for the pay screens: thin wrappers over PayPrefs flags, intent and amount checks, an
 * exit dialog and a coupon lookup. showExitDialog casts the activity to ActivityControlHost and
 * reports through execCallback, so the activity must implement it. showCouponDialog runs a
 * CouponTask for the current user. It then either opens the coupon screen with the first coupon
 * copied into the intent, or hands the coupon list back through the given callback.
 */
package com.qihoo.gamecenter.sdk.pay.paytype;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;

import com.qihoo.gamecenter.sdk.common.ActivityControlHost;
import com.qihoo.gamecenter.sdk.common.report.ErrorReporter;
import com.qihoo.gamecenter.sdk.common.task.HttpRequestTask;
import com.qihoo.gamecenter.sdk.common.util.AppInfo;
import com.qihoo.gamecenter.sdk.common.validate.CurrentUser;
import com.qihoo.gamecenter.sdk.hook.DebugLog;
import com.qihoo.gamecenter.sdk.pay.Coupon;
import com.qihoo.gamecenter.sdk.pay.DispatcherPay;
import com.qihoo.gamecenter.sdk.pay.component.LoadingDialog;
import com.qihoo.gamecenter.sdk.pay.component.PayDialog;
import com.qihoo.gamecenter.sdk.pay.task.CouponTask;
import com.qihoo.gamecenter.sdk.pay.view.APayContainer;

import java.util.ArrayList;

public class PayFlowHelper {
	/**
	 * These four methods delegate directly to PayPrefs, keyed by user id.
	 */
	public static final void setUserFlag(Context context, String userId, boolean isFirst) {
		PayPrefs.setUserFlag(context, userId, isFirst);
	}
	
	public static final boolean isUserFlagSet(Context context, String userId) {
		return PayPrefs.isUserFlagSet(context, userId);
	}
	
	public static final void setPersistedFlag(Context context, String userId, boolean isFirst) {
		PayPrefs.setPersistedFlag(context, userId, isFirst);
	}
	
	public static final boolean isPersistedFlagSet(Context context, String userId) {
		return PayPrefs.isPersistedFlagSet(context, userId);
	}
	
	/**
	 * Amounts must be non-negative multiples of 100: 0 and 200 pass, while 150 and -100 are
	 * invalid.
	 */
	public static boolean isInvalidAmount(long amount) {
		return amount < 0L || amount % 100L != 0L;
	}
	
	/**
	 * The extra must be present and non-empty; a present but empty value counts as no id.
	 */
	public static final boolean hasQihooUserId(Intent intent) {
		boolean hasQikuId = AppInstallChecker.hasExtra(intent, "qihoo_user_id");
		String qid = intent.getStringExtra("qihoo_user_id");
		DebugLog.log("dev", "qid:" + qid + ("," + (hasQikuId ? "true" : "false")));
		return !hasQikuId ? false : !TextUtils.isEmpty(qid);
	}
	
	public static final boolean hasNoUserId(Intent BundleData) {
		return !hasQihooUserId(BundleData);
	}
	
	public static final boolean isAlipayInstalled(Context context) {
		return AppInstallChecker.isAppInstalled(context, "com.eg.android.AlipayGphone");
	}
	
	/**
	 * With hasExitButton, the user confirms exiting (callback with function_code, then finish) or
	 * continues (dismiss). Without it, a re-login message is shown whose single button finishes
	 * the activity and sends the callback only when isNotRequest is true.
	 */
	public static final void showExitDialog(final Activity activity, boolean hasExitButton, final int function_code, boolean isNotRequest) {
		String messageWord;
		String buttonWord;
		if (hasExitButton) {
			messageWord = "您确定退出支付吗？";
		} else {
			messageWord = "登录已失效,请重新登录";
		}

		if (hasExitButton) {
			buttonWord = "退出";
		} else {
			buttonWord = "确定";
		}

		final PayDialog exitDialog = new PayDialog(activity);
		exitDialog.setMode(0);
		if (hasExitButton) {
			exitDialog.setLeftButton(buttonWord, new View.OnClickListener() {
				public void onClick(View v) {
					((ActivityControlHost) activity).execCallback(AppInstallChecker.makeCallbackResult(function_code));
					activity.finish();
				}
			}, new int[]{-1073741738, -1073741737});
			exitDialog.setRightButton("继续支付", new View.OnClickListener() {
				public void onClick(View v) {
					exitDialog.dismiss();
				}
			}, -1073741736, -1073741735);
		} else {
			exitDialog.setRightButton(buttonWord, new View.OnClickListener() {
				public void onClick(View v) {
					ActivityControlHost host = (ActivityControlHost) activity;
					if (isNotRequest) {
						host.execCallback(AppInstallChecker.makeCallbackResult(function_code));
					}

					activity.finish();
				}
			}, -1073741670, -1073741668);
		}

		// Because the dialog cannot be cancelled, back presses and outside taps do not close it,
		// and one of its buttons must be chosen.
		exitDialog.setCancelable(false);
		exitDialog.setCanceledOnTouchOutside(false);
		View contentView = exitDialog.createMessageView(messageWord, 17);
		exitDialog.setContent(contentView, AppInfo.dipToPx(activity, 300.0F), -2);
		exitDialog.setBackgroundId(-1073741706);
		exitDialog.setCloseVisible(false);
		exitDialog.show();
		
		// If the dialog failed to show, the callback is sent, the activity is finished and
		// DispatcherPay is released here, so the flow does not wait on a dialog that never
		// appeared.
		if (exitDialog.isShowFailed()) {
			((ActivityControlHost) activity).execCallback(AppInstallChecker.makeCallbackResult(function_code));
			if (null != activity && !activity.isFinishing()) {
				activity.finish();
			}

			DispatcherPay.release();
		}
	}
	
	/*
	 * 请求优惠券
	 * 
	 * */
	public static void showCouponDialog(final Activity activity, final Intent intent, final APayContainer.Callback callback){
		CouponTask ctask = new CouponTask(activity, new HttpRequestTask.Callback2(){
			@Override
			public void onComplete(int code, String message, Object result) {
				onCouponResult(code, message, (CouponTask.Result) result);
			}
			
			// Coupons start as an empty list, so a failed task with a null result reaches
			// callback.onResult with an empty list.
			public void onCouponResult(int code, String message, CouponTask.Result result) {
				ArrayList coupons = new ArrayList();
				if (result != null) {
					coupons = result.getCoupons();
				}
				if (coupons.size() >= 1) {
					//loading 框关闭
					LoadingDialog.INSTANCE.dismiss();
					//获取序号为0的优惠券信息
					String coupon_id = ((Coupon)coupons.get(0)).getCouponId();
					String coupon_amount = ((Coupon)coupons.get(0)).getAmount();
					String coupon_limit = ((Coupon)coupons.get(0)).getLimit();
					// Only the first coupon is passed on. pay_amount becomes the empty string when
					// "amount" is missing, and pay_type_flag falls back to 0 when "function_code"
					// is absent. All of this is written into the caller's intent before showCoupon
					// reads it.
					intent.putExtra("coupon_id", coupon_id);
					intent.putExtra("coupon_amount", coupon_amount);
					intent.putExtra("coupon_limit", coupon_limit);
					String pay_amount = intent.getStringExtra("amount");
					if (!TextUtils.isEmpty(pay_amount)) {
						intent.putExtra("pay_amount", pay_amount);
					}else{
						intent.putExtra("pay_amount", "");
					}
					intent.putExtra("pay_type_flag", intent.getIntExtra("function_code", 0));
					AppInstallChecker.showCoupon(activity, intent);
					// 优惠券显示监控
					ErrorReporter.report(activity, "360sdk_pay_show_coupon");
				}else{
					// On this path the loading dialog stays open; dismissing it is left to the
					// callback's owner.
					callback.onResult(coupons);
				}
			}
		});
		// The user id and nickname are read when the request starts, so the lookup is for whoever
		// is logged in at that moment.
		ctask.execute(new String[]{
				CurrentUser.getUserId(), 
				CurrentUser.getNickname(), 
				"1",
				"1",
				"0"});
	}
}
