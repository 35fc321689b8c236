package com.qihoo.gamecenter.sdk.suspend.personal2;

import org.json.JSONObject;

import lombok.Getter;

/** One item of the floating icon's menu, as the menu server gives it. */
@Getter
public class CurrgameConfigEntity {
	private String id;
	private String type;
	private String name;
	private String iconUrl;
	private String url;
	private String params;
	private String packageName;
	private String activityName;

	public static CurrgameConfigEntity parse(JSONObject json) {
		CurrgameConfigEntity entity = new CurrgameConfigEntity();
		entity.id = json.optString("id");
		entity.type = json.optString("type");
		entity.name = json.optString("name");
		entity.iconUrl = json.optString("icon");
		entity.url = json.optString("url");
		entity.params = json.optString("params");
		entity.packageName = json.optString("packagename");
		entity.activityName = json.optString("activityname");
		return entity;
	}
}
