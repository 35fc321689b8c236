package com.qihoo.qpush.report.upload;

import android.content.Context;

import com.qihoo.qpush.report.persist.ReportDispatcher;
import com.qihoo.qpush.report.storage.CommonUtil;
import com.qihoo.qpush.report.storage.DateStore;

/** Started by init: records the start date and sends what earlier runs left stored. */
public class Uploader {
	public static void start(Context context) {
		DateStore.markDate(context, DateStore.DateKey.StartDate.name());
		if (!ReportDispatcher.isEmpty(context) && CommonUtil.isNetworkAvailable(context)) {
			CommonUtil.startReport(context, false);
		}
	}
}
