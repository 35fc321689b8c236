package com.qihoo.sdkplugging.biz.pluginconf;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;

/**
 * The plugin config the server answers: one item per plugin (its newest version, where to download
 * it and its MD5) and the device models ("#"-separated) that plugins don't run on.
 */
public class PluginConfig {
	public static class PluginItem {
		public int pluginId;
		public int pluginVersion;
		public String url;
		public String md5;
		public boolean needUpdate;
		public boolean close;
		public boolean preload;
		/** 1 updating, 2 updated, 3 failed, 4 download failed. */
		public int status;
	}

	public String unusualModels;
	public final ArrayList<PluginItem> items = new ArrayList<PluginItem>();

	/**
	 * The config in data, or null when it isn't one. source tells where data came from (3: the
	 * server); the format is the same for each.
	 */
	public static PluginConfig parse(String data, int source) {
		try {
			JSONObject json = new JSONObject(data);
			PluginConfig config = new PluginConfig();
			config.unusualModels = json.optString("unusual_models");
			JSONArray plugins = json.getJSONArray("plugins");
			for (int i = 0; i < plugins.length(); i++) {
				JSONObject p = plugins.getJSONObject(i);
				PluginItem item = new PluginItem();
				item.pluginId = p.getInt("id");
				item.pluginVersion = p.getInt("version");
				item.url = p.optString("url");
				item.md5 = p.optString("md5");
				item.needUpdate = p.optInt("update") == 1;
				item.close = p.optInt("close") == 1;
				item.preload = p.optInt("preload") == 1;
				config.items.add(item);
			}
			return config;
		} catch (Exception e) {
			return null;
		}
	}
}
