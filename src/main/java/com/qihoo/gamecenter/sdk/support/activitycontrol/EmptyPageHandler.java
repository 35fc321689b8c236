package com.qihoo.gamecenter.sdk.support.activitycontrol;

import android.app.Activity;
import android.content.Intent;

import com.qihoo.gamecenter.sdk.common.ActivityControlHost;
import com.qihoo.gamecenter.sdk.common.ActivityHost;
import com.qihoo.gamecenter.sdk.common.ModuleHandlers;
import com.qihoo.gamecenter.sdk.support.utils.Log2;

/**
 * A function the dispatcher names but the first commit gives no behaviour for (README): the container
 * closes at once with an empty result.
 */
public class EmptyPageHandler implements ModuleHandlers.ActionHandler {

	@Override
	public void run(ActivityHost host, Intent intent) {
		Log2.debug(getClass().getSimpleName(), "no page for this function");
		((ActivityControlHost) host).execCallback(null);
		((Activity) host).finish();
	}
}
