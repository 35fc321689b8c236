package com.pelvavik.channel.common;

/**
 * 广告调用结果回调统一接口
 *
 */
public interface ChannelAdCallBack {
	/**
	 * 播放广告并成功
	 */
	public void onSuccess();
	
	/**
	 * 播放广告失败
	 */
	public void onFailed();

}
