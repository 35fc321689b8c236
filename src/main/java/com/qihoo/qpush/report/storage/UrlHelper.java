package com.qihoo.qpush.report.storage;

import android.content.Context;

public class UrlHelper {
	/** Where reports are posted. */
	public static String getUploadUrl(Context context) {
		return GlobalConfig.reportUrl;
	}
}
