package com.zentero.qcoinpay.action;

import android.view.View;
import android.view.ViewGroup;

/** What the Q-coin pay screen asks of its host. */
public interface PayActions {

	void clickBuy(View button, String payType, Object coupon, String pwd, Object extra, boolean secureKeyboard);

	void showNewWindow(String payType, String loginName, View source);

	void showNewWindow(String payType, String loginName, String resetMobile, String resetEmail, String resetToken,
			View source);

	void clickSetMobilePwd(String mobileUserId, String mobileToken, String mobileSign, boolean reset);

	ViewGroup getRootViewGroup();
}
