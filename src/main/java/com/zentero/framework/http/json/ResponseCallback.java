package com.zentero.framework.http.json;

import com.zentero.framework.Logger;
import com.zentero.framework.http.ResponseHandler;

import java.io.IOException;

import org.apache.http.Header;
import org.apache.http.HttpEntity;

/** A handler that gets the reply as text. */
public abstract class ResponseCallback extends ResponseHandler {

	@Override
	public Object processResponse(Header[] headers, HttpEntity entity) {
		try {
			return getEntityString(entity);
		} catch (IOException e) {
			Logger.log("ResponseCallback", e);
			return null;
		}
	}

	@Override
	public void onSuccess(Header[] headers, Object response) {
		onResponse(headers, (String) response);
	}

	public abstract void onResponse(Header[] headers, String response);
}
