package com.pelvavik.channel.common;

/**
 * 支付结果回调统一接口
 *
 */
public interface ChannelPayCallBack {
	/**
	 * 支付成功
	 */
	public void paySuccess();
	/**
	 * 支付失败
	 */	
	public void payFail();
	/**
	 * 支付取消
	 */	
	public void payCancel();

}
