package com.qihoo.gamecenter.sdk.social.dispatch.helper;

import android.content.Context;
import android.content.Intent;

import com.qihoo.gamecenter.sdk.common.validate.CurrentUser;
import com.qihoo.gamecenter.sdk.social.dispatch.util.SocialLog;

import org.json.JSONObject;

/**
 * Turns the login module's result ({"errno":0,"data":{"access_token",...}}) into the SDK's: a
 * login that went through marks the SDK's login as called (the gate of its calls from outside),
 * and the result goes on to the game as it came.
 */
public final class SocialResultBuilder {
	private SocialResultBuilder() {
	}

	public static String build(Context context, String result, Intent intent) {
		try {
			JSONObject json = new JSONObject(result);
			if (json.optInt("errno", -1) == 0) {
				CurrentUser.setBindEnabled(true);
			}
		} catch (Exception e) {
			SocialLog.log("SocialResultBuilder", "not a login result: ", result);
		}
		return result;
	}
}
