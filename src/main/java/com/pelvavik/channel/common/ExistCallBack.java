package com.pelvavik.channel.common;

/**
 * 退出游戏结果回调统一接口
 *
 */
public interface ExistCallBack {
	/**
	 * 退出游戏
	 */
	public void exit();
	
	/**
	 * 取消退出
	 */
	public void cancel();

}
