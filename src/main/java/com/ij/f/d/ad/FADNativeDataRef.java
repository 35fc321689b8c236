package com.ij.f.d.ad;

import android.view.View;
import android.view.ViewGroup;

import java.util.List;

public interface FADNativeDataRef {

	/**
	 * 获取标识ID
	 */
	public String getCode();
	
	/**
	 * 获取广告标题。
	 * 
	 * @return ad title
	 */
	public String getTitle();

	/**
	 * 获取广告描述。
	 * 
	 * @return ad description
	 */
	public String getDesc();

	/**
	 * 获取 Icon 图片的 URL。
	 * 
	 * @return image URL of the icon
	 */
	public String getIconUrl();

	/**
	 * 获取主图片的 URL。
	 * 
	 * @return image URL
	 */
	public String getImgUrl();

	/**
	 * 获取图片列表
	 * 
	 * @return image URLs
	 */
	public List<String> getImgList();
	
	/**
	 * 点击广告
	 * 
	 * @param view
	 */
	public void onClicked(View view);

	/**
	 * 展现广告
	 * 
	 * @param container
	 *            广告展现容器
	 */
	public void onExposured(ViewGroup container);

	/**
	 * 获取广告行为类型
	 */
	public int getActionType();

	/**
	 * 获取广告点击Url
	 */
	public String getActionUrl();

	/**
	 * 获取广告类型
	 */
	public int getType();
	
}
