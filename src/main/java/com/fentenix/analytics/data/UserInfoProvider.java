package com.fentenix.analytics.data;

import org.json.JSONObject;

public interface UserInfoProvider {
	JSONObject getUserInfo();
}
