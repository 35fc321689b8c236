package com.qihoo.gamecenter.sdk.suspend.floatwindow;

import android.content.Context;
import android.net.Uri;
import android.os.Handler;

import com.qihoo.gamecenter.sdk.common.domain.HttpImageAgentImpl;
import com.qihoo.gamecenter.sdk.common.util.AppInfo;
import com.qihoo.gamecenter.sdk.suspend.util.DebugLog;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Fetches the floating icon's settings for this app from the server, off the calling thread, and
 * hands them back on it (null when the request or the reply fails).
 */
public class FloatInfoRequest {
	static final String FLOAT_INFO_URL = "https://api.service.example/10/float/info?";

	public interface Callback {
		void onFloatInfosReady(FloatingIconInfo floatInfos);
	}

	/** The settings under the name the floating icon's manager uses. */
	public static class FloatingIconInfo extends com.qihoo.gamecenter.sdk.suspend.floatwindow.model.FloatingIconInfo {
	}

	public static void asyncFetchFloatInfos(final Context context, final Callback callback) {
		final Handler handler = new Handler();
		new Thread(new Runnable() {
			@Override
			public void run() {
				JSONObject data = fetch(context, FLOAT_INFO_URL, context.getPackageName());
				final FloatingIconInfo info = data == null ? null : new FloatingIconInfo();
				if (info != null) {
					info.iconUrl = data.optString("icon");
					JSONArray infos = data.optJSONArray("infos");
					for (int i = 0; infos != null && i < infos.length(); i++) {
						info.infos.add(infos.opt(i));
					}
				}
				handler.post(new Runnable() {
					@Override
					public void run() {
						callback.onFloatInfosReady(info);
					}
				});
			}
		}).start();
	}

	/** The data of a reply {errno: 0, data: {...}} to url for the app and package, or null. */
	static JSONObject fetch(Context context, String url, String pkg) {
		try {
			String query = url + "appkey=" + Uri.encode(AppInfo.getAppKey(context)) + "&pname=" + Uri.encode(pkg);
			JSONObject reply = new JSONObject(new JSONObject(HttpImageAgentImpl.getInstance(context).get(query)).optString("content"));
			return reply.optInt("errno", -1) == 0 ? reply.optJSONObject("data") : null;
		} catch (Exception e) {
			DebugLog.log("FloatInfoRequest", e);
			return null;
		}
	}
}
