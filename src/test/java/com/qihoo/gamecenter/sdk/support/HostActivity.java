package com.qihoo.gamecenter.sdk.support;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.qihoo.gamecenter.sdk.common.ActivityControlHost;
import com.qihoo.gamecenter.sdk.common.ActivityHost;
import com.qihoo.gamecenter.sdk.common.BaseActivityControl;
import com.qihoo.gamecenter.sdk.common.ModuleHandlers;

/** The container the SDK's pages run in (in the app, ContainerActivity). */
public class HostActivity extends Activity implements ActivityHost, ActivityControlHost {
	public static ModuleHandlers.LaunchHandler handler;
	public BaseActivityControl control;
	public String result;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		handler.run(this, getIntent());
		if (control != null) {
			control.onCreateControl(savedInstanceState);
		}
	}

	@Override
	public void setActivityControl(ActivityHost control) {
		this.control = (BaseActivityControl) control;
	}

	@Override
	public void execCallback(String json) {
		result = json;
	}

	@Override
	public void onBackPressed() {
		control.onBackPressedControl();
	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		control.onWindowFocusChangedControl(hasFocus);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		control.onActivityResultControl(requestCode, resultCode, data);
	}

	@Override
	protected void onDestroy() {
		if (control != null) {
			control.onDestroyControl();
		}
		super.onDestroy();
	}
}
