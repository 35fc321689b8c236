package com.qihoo.gamecenter.sdk.login.plugin;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.qihoo.gamecenter.sdk.common.ActivityControlHost;
import com.qihoo.gamecenter.sdk.common.ActivityHost;
import com.qihoo.gamecenter.sdk.common.BaseActivityControl;

import java.util.ArrayList;
import java.util.List;

/** The SDK's container activity as the login handlers see it: it starts the login dispatcher with its function code. */
public class HostActivity extends Activity implements ActivityHost, ActivityControlHost {
	public BaseActivityControl control;
	public final List<String> results = new ArrayList<String>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		new LoginDispatcher().startOutSDK(this, getIntent().getIntExtra("function_code", 0), getIntent());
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
		results.add(json);
	}

	@Override
	public void onBackPressed() {
		control.onBackPressedControl();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		control.onActivityResultControl(requestCode, resultCode, data);
	}
}
