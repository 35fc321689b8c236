/*
 * Parses one tracking event: an event type code and the list of addresses to call for it, read
 * from the "Type" and "Url" keys.
 */
package com.ij.f.d.data.response;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 事件监测
 */
public final class TrackingEvent {
    /**
     * 事件类型
     */
    public long type;

    /**
     * 监测地址列表，URL为String
     */
    public List<String> urls;

    public TrackingEvent(JSONObject jsonObject) {
        if (jsonObject != null) {
            type = jsonObject.optLong("Type");
            // urls stays null when Url is absent or JSON null, so an empty list means the server
            // sent an empty array.
            if (jsonObject.has("Url") && !jsonObject.isNull("Url")) {
                urls = new ArrayList<>();
                JSONArray jsonArray = jsonObject.optJSONArray("Url");
                for (int i = 0; i < jsonArray.length(); i++) {
                    urls.add(jsonArray.optString(i));
                }
            }
        }
    }

    private long getType() {
        return type;
    }

    private List<String> getUrls() {
        return urls;
    }
}
