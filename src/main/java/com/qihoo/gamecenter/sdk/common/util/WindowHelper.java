/*
 * Passes the attach flag and the activity straight to AppInfo.setWindowFlag.
 */
package com.qihoo.gamecenter.sdk.common.util;

import android.app.Activity;

public class WindowHelper {
	public static void applyWindowFlag(final boolean isAttach, Activity activity) {
		AppInfo.setWindowFlag(isAttach, activity);
	}
}
