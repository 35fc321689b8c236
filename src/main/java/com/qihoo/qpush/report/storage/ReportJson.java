package com.qihoo.qpush.report.storage;

import org.json.JSONException;
import org.json.JSONObject;

/** A crash report. */
public class ReportJson {
	public static JSONObject buildReport(String stack, String type, String activity, long time, String appVersion) {
		JSONObject report = new JSONObject();
		try {
			report.put("type", type);
			report.put("stack", stack);
			report.put("page", activity);
			report.put("time", time);
			report.put("appv", appVersion);
		} catch (JSONException e) {
			CommonUtil.logException("ReportJson", "", e);
		}
		return report;
	}
}
