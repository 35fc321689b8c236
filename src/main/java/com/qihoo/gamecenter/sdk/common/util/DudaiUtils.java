/*
 * Reports the platform's isDudai flag from SdkCore, answering false when no platform is set or the
 * flag is null.
 */
package com.qihoo.gamecenter.sdk.common.util;

import android.annotation.SuppressLint;
import android.content.Context;

import com.qihoo.gamecenter.sdk.core.SdkCore;

@SuppressLint("DefaultLocale")
public class DudaiUtils {

	public static boolean isDudai(Context ctx) {

		if (SdkCore.getInstance().platform == null) {
			return false;
		}
		if (SdkCore.getInstance().platform.isDudai() == null) {
			return false;
		}
		return SdkCore.getInstance().platform.isDudai();
	}

}
