package com.qihoo.qpush.report.storage;

import android.content.Context;

import org.json.JSONException;
import org.json.JSONObject;

/** A text report (an error, a survival note) as one stored event. */
public class EventBuilder {
	public static JSONObject build(String text, Context context, String type) {
		JSONObject event = new JSONObject();
		try {
			event.put("type", type);
			event.put("text", text);
			event.put("page", CommonUtil.getContextClassName(context));
			event.put("time", System.currentTimeMillis());
		} catch (JSONException e) {
			CommonUtil.logException("EventBuilder", "", e);
		}
		return event;
	}
}
