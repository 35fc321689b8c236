package com.fentenix.analytics.data;

import org.json.JSONObject;

/** Gives the report header of the host app. */
public interface SdkListener {
	JSONObject getHeader();
}
