package com.ij.f.d.ad;

import java.util.List;

public interface FADNativeListener {

	/**
	 * 广告加载成功
	 */
	public void onADLoaded(List<FADNativeDataRef> ads);

	/**
	 * 广告加载或展现出错
	 */
	public void onADError(FADNativeDataRef ad, FADError error);

	/**
	 * 无广告填充
	 */
	public void onNoAD(FADError error);
}
