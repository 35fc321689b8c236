package com.qihoo.gamecenter.sdk.suspend.floatwindow;

import android.content.Context;
import android.os.Handler;

import com.qihoo.gamecenter.sdk.suspend.data.GameInfo;
import com.qihoo.gamecenter.sdk.suspend.floatwindow.FloatInfoRequest.FloatingIconInfo;
import com.qihoo.gamecenter.sdk.suspend.floatwindow.floattingicon.FloattingIconCallback;
import com.qihoo.gamecenter.sdk.suspend.personal2.CurrgameConfigEntity;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * The floating icon's menu: loads the game's menu items from the server, off the calling thread,
 * and hands them back on it with the icon settings last set.
 */
public class FloatMenuConfig {
	static final String MENU_URL = "https://api.service.example/10/float/menu?";
	private static final FloatMenuConfig INSTANCE = new FloatMenuConfig();
	private volatile FloatingIconInfo floatInfos;

	public static FloatMenuConfig getInstance() {
		return INSTANCE;
	}

	public void setFloatInfos(FloatingIconInfo floatInfos) {
		this.floatInfos = floatInfos;
	}

	/** The items are CurrgameConfigEntity, empty when the request fails. */
	public void loadMenuConf(final Context context, final GameInfo gameInfo, final FloattingIconCallback callback) {
		final Handler handler = new Handler();
		new Thread(new Runnable() {
			@Override
			public void run() {
				JSONObject data = FloatInfoRequest.fetch(context, MENU_URL, gameInfo.getPackageName());
				JSONArray menu = data == null ? null : data.optJSONArray("menu");
				final List<CurrgameConfigEntity> items = new ArrayList<CurrgameConfigEntity>();
				for (int i = 0; menu != null && i < menu.length(); i++) {
					items.add(CurrgameConfigEntity.parse(menu.optJSONObject(i)));
				}
				handler.post(new Runnable() {
					@Override
					public void run() {
						callback.onMenuConfReady(items, gameInfo, floatInfos);
					}
				});
			}
		}).start();
	}
}
