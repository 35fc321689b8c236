package com.qihoo.sdk.report.persist;

import android.content.Context;

import com.qihoo.qpush.report.persist.ReportDispatcher;

/** This copy's name for ReportDispatcher. */
public class Sender {
	public static boolean isEmpty(Context context) {
		return ReportDispatcher.isEmpty(context);
	}

	public static boolean send(Context context) {
		return ReportDispatcher.dispatch(context);
	}
}
