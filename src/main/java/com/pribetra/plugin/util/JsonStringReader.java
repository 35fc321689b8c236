package com.pribetra.plugin.util;

import org.json.JSONObject;

/**
 * Json
 */
public class JsonStringReader {
    /**
     * 获取json的key值
     * @param json json对象
     * @param key json的key值
     * @return key对应的字符串，不存在或出错时返回null
     */
	public static String optString(JSONObject json, String key) {
		String ret = null;
		try {
			if (json.has(key))
				ret = json.getString(key);
		} catch (Exception e) {
		}
		return ret;
	}
}
