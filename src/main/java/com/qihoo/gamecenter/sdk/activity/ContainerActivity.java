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

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The SDK's one activity: started by name with function_code, callback_id, screen_orientation,
 * page_url and is_in_sdk_call, it hands the function code to the SDK's dispatcher, shows the
 * control that the handler sets, and ends in the caller's callback.
 */
public class ContainerActivity extends Activity implements ActivityHost, ActivityControlHost {
	/** The login function, where a task whose reply says the session ended sends the user. */
	private static final int FUNCTION_LOGIN = 257;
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
		int functionCode = functionCode(intent);
		intent.putExtra("function_code", functionCode);
		CommonLog.debug("ContainerActivity", "function code ", functionCode);
		if (dispatcher == null) {
			finish();
			return;
		}
		// a control that the handler sets is created at once, before the rest of the handler runs
		// (the quit page reads the stored activity before its handler fetches the next one)
		created = true;
		dispatcher.startOutSDK(this, functionCode, intent);
	}

	/** A task that finds the session ended starts the container single top: the login opens in a new one. */
	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		if (intent.hasExtra("action_code")) {
			startActivity(new Intent(this, ContainerActivity.class).putExtras(intent));
		}
	}

	/**
	 * The int extra function_code; the floating icon's menu passes it inside the "params" JSON string
	 * ({"params":{"function_code":…}}); a task whose reply says the session ended passes only
	 * action_code (4010201 token, 4009911 cookie), and the user logs in again.
	 */
	private static int functionCode(Intent intent) {
		if (intent.hasExtra("action_code")) {
			return FUNCTION_LOGIN;
		}
		String params = intent.getStringExtra("params");
		if (intent.hasExtra("function_code") || params == null) {
			return intent.getIntExtra("function_code", 0);
		}
		try {
			JSONObject inner = new JSONObject(params).optJSONObject("params");
			return inner == null ? 0 : inner.optInt("function_code");
		} catch (JSONException e) {
			return 0;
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
