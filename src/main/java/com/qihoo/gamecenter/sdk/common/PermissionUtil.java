package com.qihoo.gamecenter.sdk.common;

import android.app.Activity;
import android.content.pm.PackageManager;

public class PermissionUtil {
	public static boolean hasPermission(Activity activity, String permission) {
		return activity.checkSelfPermission(permission) == PackageManager.PERMISSION_GRANTED;
	}
}
