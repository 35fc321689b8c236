package com.qihoo.gamecenter.sdk.support.systemmessage;

import android.content.Context;

import com.qihoo.gamecenter.sdk.common.util.PrefUtils;

/** Whether the system-message prompt is on; a page that shows the messages itself turns it off. */
public class SystemMessageManager {
	private static SystemMessageManager instance;
	private final Context context;

	private SystemMessageManager(Context context) {
		this.context = context.getApplicationContext();
	}

	public static synchronized SystemMessageManager getInstance(Context context) {
		if (instance == null) {
			instance = new SystemMessageManager(context);
		}
		return instance;
	}

	public void setEnabled(boolean enabled) {
		PrefUtils.putBoolean(context, "system_message_enabled", enabled);
	}
}
