package com.qihoo.gamecenter.sdk.support.share3rd;

import android.content.Context;
import android.content.Intent;

import com.qihoo.gamecenter.sdk.common.IDispatcherCallback;
import com.qihoo.gamecenter.sdk.common.ModuleHandlers;
import com.qihoo.gamecenter.sdk.support.share3rd.dispatch.ShareDispatcher;

import org.json.JSONException;
import org.json.JSONObject;

/** Shares without a page of its own (function 2070): the intent's share_* extras to their sharer. */
public class ShareAction implements ModuleHandlers.ExecuteHandler {

	@Override
	public void startShare(Context context, Intent intent, final IDispatcherCallback callback) {
		final ShareDispatcher dispatcher = new ShareDispatcher(context);
		dispatcher.setShareIntent(intent);
		dispatcher.share(intent.getStringExtra("share_key"), new BaseSharer.SharerCallback() {
			@Override
			public void onResult(int state, String resultCode, String resultMessage) {
				dispatcher.reportShareResult(resultCode, resultMessage);
				if (callback != null) {
					callback.onFinished(toJson(state, resultCode, resultMessage));
				}
			}
		});
	}

	static String toJson(int state, String resultCode, String resultMessage) {
		try {
			return new JSONObject().put("state", state).put("share_result_code", resultCode)
					.put("share_result_msg", resultMessage).toString();
		} catch (JSONException e) {
			return null;
		}
	}
}
