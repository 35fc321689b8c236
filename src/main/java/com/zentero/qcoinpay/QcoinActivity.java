package com.zentero.qcoinpay;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.qihoo.safepay.keyboard.TokenKeyboardView;
import com.zentero.framework.http.RequestParams;
import com.zentero.qcoinpay.action.PayActions;
import com.zentero.qcoinpay.callback.PageCallback;
import com.zentero.qcoinpay.common.ResUtils;
import com.zentero.qcoinpay.json.models.PayInfo;
import com.zentero.qcoinpay.main.MimaConfirmAct;
import com.zentero.qcoinpay.payview.customview.CustomScrollView;
import com.zentero.qcoinpay.payview.page.MimaConfirmPage;
import com.zentero.qcoinpay.payview.page.SetMobilePwdPage;
import com.zentero.qcoinpay.payview.qcoin.PayView;
import com.zentero.qcoinpay.utils.ToastUtils;

import org.json.JSONObject;

/**
 * Host of the Q-coin pay screen and of the set-mobile-password pages. Started with the pay
 * intent (token, seckey, qihoo_user_id, amount in fen) or by QcoinUtil (mode, q/t cookies, action).
 * It ends with a result, also broadcast on package name + action, holding pc_error_code,
 * uc_error_code, error_msg, set_state (300 set, 500 set failed, 600 reset failed),
 * create_order_state (1100 paid) and qcoin_trade_id.
 */
public class QcoinActivity extends Activity implements PayActions, PageCallback, MimaConfirmAct {
	static final String MODE_SET_MOBILE_PWD = "set_mobile_pwd";

	private FrameLayout root;
	private PayView payView;
	private BasePage page;
	private PayInfo payInfo;
	private String firstSec;
	private final Intent result = new Intent();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		root = new FrameLayout(this);
		root.setBackgroundColor(0xFFFFFFFF);
		setContentView(root);
		if (MODE_SET_MOBILE_PWD.equals(getIntent().getStringExtra("mode"))) {
			showPage(new SetMobilePwdPage(this, this));
			return;
		}
		TextView loading = new TextView(this);
		loading.setGravity(Gravity.CENTER);
		loading.setText(getIntent().getStringExtra("msg"));
		swap(loading);
		QcoinUtil.post(this, "/qcoin/pay_info", account(), new Reply() {
			@Override
			public void onSuccessed(JSONObject json) {
				payInfo = new PayInfo();
				payInfo.amount = String.format("%.2f", parseLong(getIntent().getStringExtra("amount")) / 100.0);
				payInfo.loginName = json.optString("login_name");
				payInfo.qcoinBalance = json.optString("balance");
				payInfo.resetMobile = json.optString("reset_mobile");
				payInfo.resetEmail = json.optString("reset_email");
				payInfo.resetToken = json.optString("reset_token");
				payInfo.mobileUserId = getIntent().getStringExtra("qihoo_user_id");
				payInfo.mobileToken = getIntent().getStringExtra("token");
				payInfo.mobileSign = getIntent().getStringExtra("seckey");
				showPayView(json.optBoolean("locked") ? PayView.STATE_NO_MORE
						: json.optBoolean("has_mobile_pwd") ? PayView.STATE_MOBILE_KEYBOARD
						: json.optBoolean("has_pay_pwd") ? PayView.STATE_PWD_INPUT
						: TextUtils.isEmpty(payInfo.resetMobile) ? PayView.STATE_SET_PAY_PWD
						: PayView.STATE_SET_MOBILE_PWD);
			}
		});
	}

	/** Replies whose failure ends the screen, unless a subclass handles it. */
	private abstract class Reply extends QcoinBaseResponseHandler {
		@Override
		public void onFailed(String pcErrorCode, String ucErrorCode, String errorMsg) {
			result.putExtra("pc_error_code", pcErrorCode).putExtra("uc_error_code", ucErrorCode)
					.putExtra("error_msg", errorMsg);
			finishWith(RESULT_CANCELED);
		}

		@Override
		public void onNetWorkError(int responseCode, String rawJsonResponse) {
			ToastUtils.show(QcoinActivity.this, "网络环境不通");
			result.putExtra("error_msg", "network error " + responseCode);
			finishWith(RESULT_CANCELED);
		}
	}

	private RequestParams account() {
		RequestParams params = new RequestParams();
		for (String key : new String[] {"qid", "token", "q", "t"}) {
			String value = getIntent().getStringExtra("qid".equals(key) ? "qihoo_user_id" : key);
			params.put(key, value == null ? "" : value);
		}
		return params;
	}

	private static long parseLong(String s) {
		try {
			return Long.parseLong(s);
		} catch (Exception e) {
			return 0;
		}
	}

	private void swap(View view) {
		root.removeAllViews();
		root.addView(view, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT));
	}

	private void showPayView(int state) {
		if (page != null) {
			page.onHide();
			page = null;
		}
		payView = new PayView(this, this);
		CustomScrollView scroll = new CustomScrollView(this);
		scroll.addView(payView.getRootLayout());
		payView.setScrollView(scroll);
		swap(scroll);
		payView.show(payInfo);
		payView.showState(state);
	}

	private void showPage(final BasePage next) {
		if (page != null) {
			page.onHide();
		}
		page = next;
		swap(next.getView());
		// the page's password box opens its keyboard once it is on screen
		root.post(new Runnable() {
			@Override
			public void run() {
				if (next instanceof SetMobilePwdPage) {
					((SetMobilePwdPage) next).triggerEditClick();
				} else if (next instanceof MimaConfirmPage) {
					((MimaConfirmPage) next).triggerPwdClick();
				}
			}
		});
	}

	private void finishWith(int resultCode) {
		setResult(resultCode, result);
		String action = getIntent().getStringExtra("action");
		if (!TextUtils.isEmpty(action)) {
			sendBroadcast(new Intent(getPackageName() + action).putExtras(result));
		}
		finish();
	}

	@Override
	public void clickBuy(final View button, String payType, Object coupon, String pwd, Object extra,
			boolean secureKeyboard) {
		button.setEnabled(false);
		RequestParams params = account();
		params.put("pay_type", payType);
		params.put("amount", String.valueOf(parseLong(getIntent().getStringExtra("amount"))));
		params.put("pwd", pwd);
		params.put("secure", secureKeyboard ? "1" : "0");
		QcoinUtil.post(this, "/qcoin/pay", params, new Reply() {
			@Override
			public void onSuccessed(JSONObject json) {
				result.putExtra("pc_error_code", "0").putExtra("create_order_state", 1100)
						.putExtra("qcoin_trade_id", json.optString("qcoin_trade_id"));
				finishWith(RESULT_OK);
			}

			@Override
			public void onFailed(String pcErrorCode, String ucErrorCode, String errorMsg) {
				button.setEnabled(true);
				if ("2544".equals(pcErrorCode)) {
					payView.showState(PayView.STATE_NO_MORE);
				} else if ("2537".equals(pcErrorCode)) {
					payView.showState(PayView.STATE_SET_MOBILE_PWD);
				} else if ("1008".equals(pcErrorCode)) {
					super.onFailed(pcErrorCode, ucErrorCode, errorMsg);
				} else {
					ToastUtils.show(QcoinActivity.this, errorMsg);
					payView.reset(false);
				}
			}
		});
	}

	@Override
	public void showNewWindow(String payType, String loginName, View source) {
		showPage(new SetMobilePwdPage(this, this));
	}

	@Override
	public void showNewWindow(String payType, String loginName, String resetMobile, String resetEmail,
			String resetToken, View source) {
		showPage(new SetMobilePwdPage(this, this));
	}

	@Override
	public void clickSetMobilePwd(String mobileUserId, String mobileToken, String mobileSign, boolean reset) {
		showPage(new SetMobilePwdPage(this, this));
	}

	@Override
	public ViewGroup getRootViewGroup() {
		return root;
	}

	@Override
	public void goBack() {
		if (page instanceof MimaConfirmPage) {
			showPage(new SetMobilePwdPage(this, this));
		} else if (payInfo != null) {
			showPayView(payView.state);
		} else {
			handleExit();
		}
	}

	@Override
	public void handleExit() {
		finishWith(RESULT_CANCELED);
	}

	@Override
	public void gotoConfirmMobilePwd(String sec) {
		firstSec = sec;
		showPage(new MimaConfirmPage(this, this, this));
	}

	@Override
	public void getToken(TokenKeyboardView keyboard) {
		String token = keyboard.getSec();
		if (!token.equals(firstSec)) {
			ToastUtils.show(this, ResUtils.getString(ResUtils.StringKey.mp_check_fail));
			goBack();
			return;
		}
		RequestParams params = account();
		params.put("sec", token);
		QcoinUtil.post(this, "/qcoin/set_mobile_pwd", params, new Reply() {
			@Override
			public void onSuccessed(JSONObject json) {
				result.putExtra("pc_error_code", "0").putExtra("set_state", 300);
				if (payInfo == null) {
					finishWith(RESULT_OK);
				} else {
					showPayView(PayView.STATE_MOBILE_KEYBOARD);
				}
			}

			@Override
			public void onFailed(String pcErrorCode, String ucErrorCode, String errorMsg) {
				result.putExtra("set_state", getIntent().getBooleanExtra("reset", false) ? 600 : 500);
				super.onFailed(pcErrorCode, ucErrorCode, errorMsg);
			}
		});
	}

	@Override
	public void onBackPressed() {
		if (page != null) {
			page.onBackPressed();
		} else if (payView != null && payView.isKeyboardVisible()) {
			payView.hideKeyboard();
		} else {
			handleExit();
		}
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		if (page != null) {
			page.onConfigurationChanged(newConfig);
		} else if (payView != null) {
			payView.onConfigurationChanged(newConfig);
		}
	}
}
