package com.zentero.qcoinpay.callback;

import android.view.ViewGroup;

/** What a page asks of its host. */
public interface PageCallback {

	ViewGroup getRootViewGroup();

	void goBack();

	void handleExit();

	/** The first entry of the new mobile password, as the secure keyboard's digest. */
	void gotoConfirmMobilePwd(String sec);
}
