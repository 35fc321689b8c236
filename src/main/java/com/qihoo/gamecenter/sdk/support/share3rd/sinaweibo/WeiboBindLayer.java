/*
 * Turns a host activity into the binding screen. run sets the full-screen and window features from
 * the intent's extras, then installs a BindActivityControl on the host. The control's lifecycle
 * hooks create a WeiBoBindView as the content view, call its onFinish when destroyed, and on back
 * press report through the host callback and finish. run has to happen before the control's create
 * step, because requestWindowFeature only works before setContentView.
 */
package com.qihoo.gamecenter.sdk.support.share3rd.sinaweibo;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.Window;

import com.qihoo.gamecenter.sdk.common.ActivityControlHost;
import com.qihoo.gamecenter.sdk.common.ActivityHost;
import com.qihoo.gamecenter.sdk.common.BaseActivityControl;
import com.qihoo.gamecenter.sdk.common.ModuleHandlers;
import com.qihoo.gamecenter.sdk.login.plugin.helper.CryptoUtils;
import com.qihoo.gamecenter.sdk.support.share3rd.sinaweibo.weibobind.WeiBoBindView;
import com.qihoo.gamecenter.sdk.support.utils.Log2;

public class WeiboBindLayer implements ModuleHandlers.ActionHandler {
	private Activity activity;
	private WeiBoBindView bindView;
	private Intent intent;

	@Override
	public void run(ActivityHost ah, Intent intent) {
		activity = (Activity) ah;
		this.intent = intent;
		Bundle bundle = intent.getExtras();

		// The default here is true, but WeiboBindChecker always writes this extra, copying it with
		// a default of false.
		boolean screenOrientation = bundle.getBoolean("screen_orientation", true);
		CryptoUtils.setFullScreen(screenOrientation, activity);
		activity.requestWindowFeature(Window.FEATURE_NO_TITLE); // 是否显示标题
		activity.requestWindowFeature(Window.FEATURE_PROGRESS); // 显示进度
		try {
			// If the activity is not an ActivityControlHost, the cast failure is logged and no
			// control is installed.
			ActivityControlHost ach = (ActivityControlHost) activity;
			ach.setActivityControl(new BindActivityControl(ah));
		} catch (Exception e) {
			Log2.error("BindSinaWeiboLayer", "", e);
		}
	}

	private class BindActivityControl extends BaseActivityControl {
		public BindActivityControl(ActivityHost ah) {
			super(ah);
		}

		@Override
		public void onCreateControl(Bundle savedInstanceState) {
			super.onCreateControl(savedInstanceState);

			// bindView is only set here, so onDestroyControl relies on this step having run first.
			bindView = new WeiBoBindView(activity, intent);
			activity.setContentView(bindView);

		}

		@Override
		public void onActivityResultControl(int requestCode, int resultCode,
				Intent data) {
			super.onActivityResultControl(requestCode, resultCode, data);

		}

		@Override
		public void onPauseControl() {
			super.onPauseControl();

		}

		@Override
		public void onDestroyControl() {
			super.onDestroyControl();
			bindView.onFinish();
		}

		@Override
		public void onBackPressedControl() {
			// Reports through the host's callback with the string "null" before finishing the
			// activity.
			super.onBackPressedControl();
			((ActivityControlHost) activity).execCallback("null");
			activity.finish();
		}
	}

}
