package com.qihoo.gamecenter.sdk.support.share3rd.dispatch;

import android.content.Context;

import com.qihoo.gamecenter.sdk.common.util.AppInfo;

/** Runs a share request when a network is up. */
public class ShareRequester {

	/** The request. */
	public interface RequestBodyProvider {
		String getBody();
	}

	/** The request's reply, or null (the callers' "http request exception") with no network. */
	public static String request(Context context, RequestBodyProvider provider) {
		if (!AppInfo.isNetworkAvailable(context)) {
			return null;
		}
		return provider.getBody();
	}
}
