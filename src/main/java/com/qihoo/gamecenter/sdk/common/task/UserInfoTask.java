/*
 * Fetches the current user's info by signing a CommonAccount.getUserInfo request with the common
 * parameters and sending it through the shared HttpAgent; task arguments are ignored.
 */
package com.qihoo.gamecenter.sdk.common.task;

import android.content.Context;

import com.qihoo.gamecenter.sdk.common.sign.UrlSigner;
import com.qihoo.gamecenter.sdk.common.util.AppInfo;

import java.util.HashMap;

public class UserInfoTask extends BaseAsyncTask {

	@Override
	protected String doInBackground(String... strings) {
		return doRequest(strings);
	}

	public UserInfoTask(Context context) {
		super(context, null);
	}

	@Override
	protected String doRequest(String... strings) {
		HashMap params = new HashMap();
		params.put("method", "CommonAccount.getUserInfo");
		String requestUrl = UrlSigner.sign(params, AppInfo.getCommonParams(context));
		// A null signed URL makes the callback receive null.
		if(requestUrl != null) {
			return settings.parseResponse(requestUrl);
		}
		return null;
	}

}
