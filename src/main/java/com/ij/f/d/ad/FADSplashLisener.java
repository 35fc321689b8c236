package com.ij.f.d.ad;

public interface FADSplashLisener {

	public void onADLoaded();

	public void onADError(FADError error);

	public void onAdShow();

	public void onAdClicked();

	/**
	 * 点击跳过
	 */
	public void onAdSkip();

	/**
	 * 倒计时结束
	 */
	public void onAdTimeOver();
}
