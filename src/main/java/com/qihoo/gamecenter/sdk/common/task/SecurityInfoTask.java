/*
 * Fetches security info for one argument by signing a CommonAccount.getSecurityInfo request with
 * the common parameters and sending it through the shared HttpAgent.
 */
package com.qihoo.gamecenter.sdk.common.task;

import android.content.Context;

import com.qihoo.gamecenter.sdk.common.sign.UrlSigner;
import com.qihoo.gamecenter.sdk.common.util.AppInfo;

import java.util.HashMap;

public class SecurityInfoTask extends BaseAsyncTask {

	@Override
	protected String doInBackground(String... params) {
		return doRequest(params);
	}

	public SecurityInfoTask(Context context) {
		super(context, null);
	}

	@Override
	protected String doRequest(String... strings) {
		HashMap params = new HashMap();
		params.put("method", "CommonAccount.getSecurityInfo");
		// Needs at least one argument; with none, strings[0] throws
		// ArrayIndexOutOfBoundsException.
		params.put("", strings[0]);
		String url = UrlSigner.sign(params, AppInfo.getCommonParams(context));
		if(url != null) {
			// A null signed URL yields a null result for the callback.
			return settings.parseResponse(url);
		}
		return null;
	}

}
