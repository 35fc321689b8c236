package com.fentenix.analytics.data;

import org.json.JSONObject;

import java.util.Map;

/** One logged event, written as one JSON line. */
public class EventRecord {
	private final String eventId;
	private final String eventLabel;
	private final Map map;

	public EventRecord(String eventId, String eventLabel, Map map) {
		this.eventId = eventId;
		this.eventLabel = eventLabel;
		this.map = map;
	}

	public String toJson() {
		JSONObject jo = new JSONObject();
		try {
			jo.put("id", eventId);
			jo.put("label", eventLabel);
			jo.put("time", System.currentTimeMillis());
			if (map != null) {
				jo.put("params", new JSONObject(map));
			}
		} catch (Exception e) {
			// ignore
		}
		return jo.toString() + "\n";
	}
}
