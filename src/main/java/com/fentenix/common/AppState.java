package com.fentenix.common;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;

import java.io.File;

/** The SDK's state: its context, its cache folder and when the cached reports were last cleared. */
public class AppState {
	private static final AppState instance = new AppState();
	private Context context;

	public static AppState getInstance() {
		return instance;
	}

	public boolean isInitialized() {
		return context != null;
	}

	public void init(Activity activity) {
		context = activity.getApplicationContext();
	}

	/** Makes the cache folder and starts the expiry clock if it has none. */
	public void setup() {
		getCacheDir().mkdirs();
		if (!prefs().contains("timestamp")) {
			resetTimestamp();
		}
	}

	public File getCacheDir() {
		return new File(context.getCacheDir(), "sdklog");
	}

	public long getTimestamp() {
		return prefs().getLong("timestamp", 0);
	}

	public void resetTimestamp() {
		prefs().edit().putLong("timestamp", System.currentTimeMillis()).commit();
	}

	private SharedPreferences prefs() {
		return context.getSharedPreferences("fentenix_state", Context.MODE_PRIVATE);
	}
}
