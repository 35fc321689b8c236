/*
 * Process-wide singleton that forwards diagnose requests to a DiagnoseListener installed through
 * setListener; until one is set, diagnose only shows a toast and returns.
 */
package com.qihoo.gamecenter.sdk.common.diagnose;

import android.app.Activity;

import com.qihoo.gamecenter.sdk.common.util.ToastUtil;

/**
 * 网络诊断入口类
 *
 */
public class NetDiagnoser implements DiagnoseListener{
	private static NetDiagnoser netChecker = new NetDiagnoser();

	public static NetDiagnoser getInstance() {
		return netChecker;
	}
	private DiagnoseListener listener;
	private NetDiagnoser() {
	}
	
	public void setListener(DiagnoseListener listener) {
		this.listener = listener;
	}
	
	@Override
	public void diagnose(Activity activity, DiagnoseNotice.Info noticeInfo,DiagnoseCallback listener) {
		// Guards calls made before setListener; the callback passed in is not invoked in that
		// case.
		if (this.listener == null) {
			ToastUtil.showToast(activity, "网络诊断工具未初始化！");
			return;
		}
		this.listener.diagnose(activity,noticeInfo,listener);
	}
}
