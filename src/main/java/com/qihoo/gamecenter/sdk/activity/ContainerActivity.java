package com.qihoo.gamecenter.sdk.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.qihoo.gamecenter.sdk.common.ActivityControlHost;
import com.qihoo.gamecenter.sdk.common.ActivityHost;
import com.qihoo.gamecenter.sdk.common.BaseActivityControl;
import com.qihoo.gamecenter.sdk.common.CallbackRegistry;
import com.qihoo.gamecenter.sdk.common.Dispatcher;
import com.qihoo.gamecenter.sdk.common.IDispatcherCallback;
import com.qihoo.gamecenter.sdk.common.util.AppInfo;
import com.qihoo.gamecenter.sdk.common.util.CommonLog;

/**
 * The SDK's one activity: started by name with function_code, callback_id, screen_orientation,
 * page_url and is_in_sdk_call, it hands the function code to the SDK's dispatcher, shows the
 * control that the handler sets, and ends in the caller's callback.
 */
public class ContainerActivity extends Activity implements ActivityHost, ActivityControlHost {
	private static Dispatcher dispatcher;

	private BaseActivityControl control;
	private boolean created;
	private Bundle savedState;

	/** The SDK's start sets its SocialDispatcher here. */
	public static void setDispatcher(Dispatcher socialDispatcher) {
		dispatcher = socialDispatcher;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		savedState = savedInstanceState;
		Intent intent = getIntent();
		// some callers put callback_id as an int, the dispatchers read a long
		Object id = intent.getExtras() == null ? null : intent.getExtras().get("callback_id");
		if (id instanceof Integer) {
			intent.putExtra("callback_id", ((Integer) id).longValue());
		}
		if (intent.hasExtra("screen_orientation")) {
			AppInfo.setActivityOrientation(intent.getBooleanExtra("screen_orientation", true), this);
		}
		int functionCode = intent.getIntExtra("function_code", 0);
		CommonLog.debug("ContainerActivity", "function code ", functionCode);
		if (dispatcher == null) {
			finish();
			return;
		}
		dispatcher.startOutSDK(this, functionCode, intent);
		created = true;
		if (control != null) {
			control.onCreateControl(savedInstanceState);
		}
	}

	public void setActivityControl(ActivityHost activityControl) {
		control = activityControl instanceof BaseActivityControl ? (BaseActivityControl) activityControl : null;
		if (created && control != null) {
			control.onCreateControl(savedState);
		}
	}

	public void execCallback(String json) {
		IDispatcherCallback callback = CallbackRegistry.takeCallback(getIntent().getLongExtra("callback_id", 0L));
		if (callback != null) {
			callback.onFinished(json);
		}
		finish();
	}

	@Override
	protected void onResume() {
		super.onResume();
		if (control != null) {
			control.onResumeControl();
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		if (control != null) {
			control.onPauseControl();
		}
	}

	@Override
	protected void onDestroy() {
		if (control != null) {
			control.onDestroyControl();
		}
		super.onDestroy();
	}

	@Override
	public void onBackPressed() {
		if (control != null) {
			control.onBackPressedControl();
		} else {
			super.onBackPressed();
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (control != null) {
			control.onActivityResultControl(requestCode, resultCode, data);
		}
	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
		if (control != null) {
			control.onWindowFocusChangedControl(hasFocus);
		}
	}
}
