package com.qihoo.gamecenter.sdk.login.plugin.action;

import android.app.Activity;
import android.content.Intent;

import com.qihoo.gamecenter.sdk.common.ActivityHost;
import com.qihoo.gamecenter.sdk.common.ModuleHandlers;

/** The screen of function code 271. The first commit says nothing of what it shows: it closes the container. */
public class Code271Action implements ModuleHandlers.ActionHandler {
	@Override
	public void run(ActivityHost host, Intent intent) {
		((Activity) host).finish();
	}
}
