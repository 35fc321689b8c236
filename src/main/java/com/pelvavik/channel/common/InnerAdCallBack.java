package com.pelvavik.channel.common;

public interface InnerAdCallBack extends ChannelAdCallBack {
	/**
	 * 关闭广告
	 */
	public void onCloseAd();
	
	/**
	 * 广告成功显示
	 * @param success
	 */
	public void onShowAd(boolean success);

	/**
	 * banner 广告失败
	 */
	public void onBannerFailed();
}
