package com.qihoo.gamecenter.sdk.support.share3rd;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.qihoo.gamecenter.sdk.common.ActivityControlHost;
import com.qihoo.gamecenter.sdk.common.ActivityHost;
import com.qihoo.gamecenter.sdk.common.BaseActivityControl;
import com.qihoo.gamecenter.sdk.common.ModuleHandlers;
import com.qihoo.gamecenter.sdk.support.share3rd.dispatch.ShareDispatcher;
import com.qihoo.gamecenter.sdk.support.utils.Log2;

/**
 * Shares from the container activity (function 2069), which stays behind the share target's screen
 * for its answer, then closes with the result as its callback.
 */
public class ShareHandler implements ModuleHandlers.ActionHandler {

	@Override
	public void run(ActivityHost host, final Intent intent) {
		final Activity activity = (Activity) host;
		final ShareDispatcher dispatcher = new ShareDispatcher(activity);
		dispatcher.setShareIntent(intent);
		BaseActivityControl control = new BaseActivityControl(host) {
			@Override
			public void onCreateControl(Bundle savedInstanceState) {
				dispatcher.shareStarted = true;
				dispatcher.share(intent.getStringExtra("share_key"), new BaseSharer.SharerCallback() {
					@Override
					public void onResult(int state, String resultCode, String resultMessage) {
						dispatcher.reportShareResult(resultCode, resultMessage);
						((ActivityControlHost) activity).execCallback(ShareAction.toJson(state, resultCode, resultMessage));
						activity.finish();
					}
				});
			}

			@Override
			public void onResumeControl() {
				dispatcher.onResume(activity);
			}

			@Override
			public void onActivityResultControl(int requestCode, int resultCode, Intent data) {
				dispatcher.onActivityResult2(requestCode, resultCode, data);
			}

			@Override
			public void onDestroyControl() {
				dispatcher.onDestroy();
			}
		};
		try {
			activity.getClass().getDeclaredMethod("setActivityControl", ActivityHost.class).invoke(activity, control);
		} catch (Exception e) {
			Log2.error("ShareHandler", e.toString());
		}
	}
}
