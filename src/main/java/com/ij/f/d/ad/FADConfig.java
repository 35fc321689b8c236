/*
 * Holds the SDK settings, which nothing outside this class can change once built. The Builder
 * collects them either through chained setters or by parsing a JSON string, and toString writes
 * the same seven keys back as JSON. FADSDK relies on this round trip to save and restore the
 * config. Null strings come back as empty strings, because org.json drops keys put with null and
 * optString returns "" for a missing key.
 */
package com.ij.f.d.ad;

import android.content.Context;

import org.json.JSONException;
import org.json.JSONObject;

public class FADConfig {
	
	private String appId;
	private String appIdKs;
	private String protocolVersionKs;
	private boolean debug;
	private String mediaCode;
	private String serialNo;
	private String packageName;
	
	/**
	 * Private, so instances come only from Builder.build() or Builder.build(String).
	 */
	private FADConfig() {
	}
	
	public String getAppId(){
		return appId;
	}
	
	public String getAppIdKs() {
		return appIdKs;
	}

	public String getMediaCode() {
		return mediaCode;
	}

	public String getPackageName() {
		return packageName;
	}

	public String getProtocolVersionKs() {
		return protocolVersionKs;
	}
	
	public String getSerialNo() {
		return serialNo;
	}
	
	public boolean isDebug(){
		return debug;
	}
	
	public static class Builder{
		private String appId;
		private String appIdKs;
		private String protocolVersionKs;
		private boolean debug;
		private String mediaCode;
		private String serialNo;
		private String packageName;
		/**
		 * The package name comes from the context. build() keeps it, but build(String) ignores it
		 * and uses the JSON value instead.
		 */
		public Builder(Context context){
			packageName = context.getPackageName();
		}
		public Builder appId(String appId){
			this.appId = appId;
			return this;
		}
		public Builder appIdKs(String appIdKs){
			this.appIdKs = appIdKs;
			return this;
		}
		/**
		 * Copies the builder's current state. Setters that were never called leave strings null
		 * and debug false.
		 */
		public FADConfig build(){
			FADConfig config = new FADConfig();
			config.appId = appId;
			config.appIdKs = appIdKs;
			config.protocolVersionKs = protocolVersionKs;
			config.debug = debug;
			config.mediaCode = mediaCode;
			config.serialNo = serialNo;
			config.packageName = packageName;
			return config;
		}
		/**
		 * Reads every value from the JSON and ignores this builder's own fields. A missing key
		 * gives "" for strings and false for debug. Unparsable text is caught, so the method
		 * returns null instead of throwing.
		 */
		public FADConfig build(String json){
			FADConfig config = null;
			try {
				JSONObject jo = new JSONObject(json);
				config = new FADConfig();
				config.appId = jo.optString("appId");
				config.appIdKs = jo.optString("appIdKs");
				config.protocolVersionKs = jo.optString("protocolVersionKs");
				config.debug = jo.optBoolean("debug");
				config.mediaCode = jo.optString("mediaCode");
				config.serialNo = jo.optString("serialNo");
				config.packageName = jo.optString("packageName");
			} catch (JSONException e) {
				e.printStackTrace();
			}
			return config;
		}
		public Builder debug(boolean debug){
			this.debug = debug;
			return this;
		}
		public Builder mediaCode(String mediaCode){
			this.mediaCode = mediaCode;
			return this;
		}
		public Builder protocolVersionKs(String protocolVersionKs) {
			this.protocolVersionKs = protocolVersionKs;
			return this;
		}
		public Builder serialNo(String serialNo){
			this.serialNo = serialNo;
			return this;
		}
	}

	/**
	 * Produces the string that FADSDK saves and that build(String) later parses. A failed put is
	 * only logged, and the keys written before it are still returned.
	 */
	@Override
	public String toString() {
		JSONObject jo = new JSONObject();
		try {
			jo.put("appId", appId);
			jo.put("appIdKs", appIdKs);
			jo.put("protocolVersionKs", protocolVersionKs);
			jo.put("debug", debug);
			jo.put("mediaCode", mediaCode);
			jo.put("serialNo", serialNo);
			jo.put("packageName", packageName);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return jo.toString();
	}
	
}
