package com.zentero.qcoinpay;

import com.zentero.framework.http.json.JSONObjectResponseHandler;

import org.apache.http.Header;
import org.json.JSONObject;

/** A Q-coin server reply: pc_error_code "0" succeeds, any other code fails with the server's message. */
public abstract class QcoinBaseResponseHandler extends JSONObjectResponseHandler {

	@Override
	public void onSuccess(Header[] headers, JSONObject data) {
		String pcErrorCode = data.optString("pc_error_code");
		if ("0".equals(pcErrorCode)) {
			onSuccessed(data);
		} else {
			onFailed(pcErrorCode, data.optString("uc_error_code"), data.optString("error_msg"));
		}
	}

	@Override
	public void onFailed(int status) {
		onNetWorkError(status, "");
	}

	public abstract void onSuccessed(JSONObject json);

	public abstract void onFailed(String pcErrorCode, String ucErrorCode, String errorMsg);

	public abstract void onNetWorkError(int responseCode, String rawJsonResponse);
}
