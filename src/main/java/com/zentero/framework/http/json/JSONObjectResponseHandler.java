/*
 * Reads a response entity into a JSONObject and hands it to a typed onSuccess hook for subclasses
 * to override; the untyped onSuccess casts the data to JSONObject, and the default hooks do
 * nothing.
 */
package com.zentero.framework.http.json;

import com.zentero.framework.Logger;
import com.zentero.framework.http.ResponseHandler;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.json.JSONException;
import org.json.JSONObject;

public class JSONObjectResponseHandler extends ResponseHandler {
	
	private static final String TAG = "JSONObjectResponseHandler";
	
	public JSONObjectResponseHandler() {
		super();
	}
	
	public JSONObjectResponseHandler(String charset) {
		super(charset);
	}	
	
	@Override
	public JSONObject processResponse(Header[] headers, HttpEntity entity) {
		JSONObject data = null;
		try {
			data = getEntityJSONObject(entity);
		} catch (java.io.IOException e) {
			Logger.log(TAG, e);
		}	
		return data;
	}
	
	@Override
	public void onSuccess(Header[] headers, Object data) {
		onSuccess(headers, (JSONObject)data);
	}
	
	public void onSuccess(Header[] headers, JSONObject data) {
		
	}
	
	@Override
	public void onFailed(int status) {
		
	}
	
}
