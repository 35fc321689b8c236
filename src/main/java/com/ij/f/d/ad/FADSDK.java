/*
 * Keeps the context and FADConfig in static fields. init stores both and saves the config's JSON
 * in the default shared preferences. getFadConfig rebuilds the config from that saved JSON when a
 * context is set but the config field is null.
 */
package com.ij.f.d.ad;

import android.content.Context;
import android.preference.PreferenceManager;
import android.util.Log;

import com.ij.common.Logger;

public class FADSDK {
	
	private static FADSDK instance;
	private static Context context;
	private static FADConfig config;
	
	/**
	 * Each call replaces the instance. Saving happens only when both arguments are non-null, and
	 * commit writes synchronously before init returns.
	 */
	public static void init(Context context, FADConfig config) {
		FADSDK.context = context;
		FADSDK.instance = new FADSDK();
		FADSDK.config = config;
		if (FADSDK.context != null && FADSDK.config != null) {
			PreferenceManager.getDefaultSharedPreferences(context).edit()
					.putString(configKey(), FADSDK.config.toString()).commit();
		}
		if (FADSDK.config == null || FADSDK.config.isDebug()) {
			Log.d("FADSDK", "fad init ok");
		}
	}
	
	public static synchronized FADSDK getInstance() {
		if (instance == null){
			instance = new FADSDK();
		}
		return instance;
	}
	
	private static String configKey() {
		return "fad_c_g_1";
	}
	
	private FADSDK(){
	}
	
	/**
	 * Returns null if nothing was saved or the saved JSON cannot be parsed, since build(String)
	 * then returns null.
	 */
	public synchronized FADConfig getFadConfig() {
		if (instance != null && context != null && config == null) {
			String config = PreferenceManager.getDefaultSharedPreferences(context).getString(configKey(), null);
			if (config != null) {
				FADSDK.config = new FADConfig.Builder(context).build(config);
				Logger.log("FADSDK", "init fad config ok");
			}
		}
		return FADSDK.config;
	}
}
