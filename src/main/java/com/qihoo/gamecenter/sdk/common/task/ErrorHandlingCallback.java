/*
 * Stores a raw reply string and, when its error_code is non-zero, shows it as an error through
 * AppInfo; subclasses read the content object back with getContent. onResult runs prepare, stores
 * the result, then parses it and handles errors, in that order.
 */
package com.qihoo.gamecenter.sdk.common.task;

import android.content.Context;
import android.text.TextUtils;

import com.qihoo.gamecenter.sdk.common.util.AppInfo;
import com.qihoo.gamecenter.sdk.common.util.CommonLog;

import org.json.JSONException;
import org.json.JSONObject;

@Deprecated
public class ErrorHandlingCallback extends ResultCallback {

	private String networkResult;

	/**
	 * Empty hook run before each result is stored.
	 */
	public void prepare() {
	}
	
	@Override
	public void onResult(String result, Context context) {
		prepare();
		setNetworkResult(result);
		JSONObject json = parseResult();
		handleError(json, context);
	}

	protected void setNetworkResult(String networkResult) {
		this.networkResult = networkResult;
		CommonLog.debug("BaseTaskTermination", "setNetworkResult = ", this.networkResult);
 	}

	/**
	 * Re-parses the stored string on each call; returns null when the string is empty, malformed
	 * or has no content object.
	 */
	protected JSONObject getContent() {
		JSONObject json = parseResult();
		return json != null ? json.optJSONObject("content") : null;
	}

	/**
	 * Needs both json and context; a missing error_code counts as 0 and shows nothing.
	 */
	protected void handleError(JSONObject json, Context context) {
		if(json != null && context != null) {
			int rc = json.optInt("error_code", 0);
			if(rc != 0) {
				String msg = json.optString("error_msg");
				if(!TextUtils.isEmpty(msg)) {
					showError(context, rc, msg, false);
				}
			}
		}
	}

	protected void showError(Context context, int rc, String msg, boolean b) {
		AppInfo.showError(context, rc, msg, b);
	}

	private JSONObject parseResult() {
		if(!TextUtils.isEmpty(networkResult)) {
			try {
				return new JSONObject(networkResult);
			} catch (JSONException e) {
				CommonLog.error("BaseTaskTermination", e.toString());
			}
		}
		return null;
	}

}
