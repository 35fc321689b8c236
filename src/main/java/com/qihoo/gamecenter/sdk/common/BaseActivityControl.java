package com.qihoo.gamecenter.sdk.common;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

/** A screen shown inside the container activity, which forwards its lifecycle here. */
public class BaseActivityControl implements ActivityHost {
	protected final ActivityHost activityHost;

	public BaseActivityControl(ActivityHost activityHost) {
		this.activityHost = activityHost;
	}

	public void onCreateControl(Bundle savedInstanceState) {
	}

	public void onResumeControl() {
	}

	public void onPauseControl() {
	}

	public void onDestroyControl() {
	}

	/** The activity's back: the container closes. */
	public void onBackPressedControl() {
		if (activityHost instanceof Activity) {
			((Activity) activityHost).finish();
		}
	}

	public void onActivityResultControl(int requestCode, int resultCode, Intent data) {
	}

	public void onWindowFocusChangedControl(boolean hasFocus) {
	}
}
