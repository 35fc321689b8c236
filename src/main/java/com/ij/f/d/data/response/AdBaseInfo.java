/*
 * Parses the base block of one ad in the response: creative and type ids, description texts,
 * display duration, promoted app details and the show, click and conversion addresses. The
 * constructor reads capitalized keys with opt methods, so a missing key yields 0 or an empty
 * string instead of an error. Callers read the public fields directly.
 */
package com.ij.f.d.data.response;

import org.json.JSONObject;

public final class AdBaseInfo {

    public AdBaseInfo(JSONObject jsonObject) {
        // A null object leaves every field at its Java default: 0 for numbers and null for
        // strings. String fields can therefore be null here, but are empty when only the key is
        // missing.
        if (jsonObject != null) {
            // Read with optLong, so the long field holds the full id range.
            creativeId = jsonObject.optLong("CreativeId");
            adSourceType = jsonObject.optInt("AdSourceType");
            adDescription = jsonObject.optString("AdDescription");
            adSourceDescription = jsonObject.optString("AdSourceDescription");
            adOperationType = jsonObject.optInt("AdOperationType");
            adShowDuration = jsonObject.optInt("AdShowDuration");
            adActionDescription = jsonObject.optString("AdActionDescription");
            appName = jsonObject.optString("AppName");
            appIconUrl = jsonObject.optString("AppIconUrl");
            appPackage = jsonObject.optString("AppPackage");
            // optInt truncates a fractional number, so a score of 4.5 is stored as 4.
            appScore = jsonObject.optInt("AppScore");
            // These tracking addresses are single strings; per-event address lists are parsed
            // separately into TrackingEvent.
            showUrl = jsonObject.optString("ShowUrl");
            clickUrl = jsonObject.optString("ClickUrl");
            convUrl = jsonObject.optString("ConvUrl");
            adId = String.valueOf(creativeId);
        }
    }

    /**
     * 创意id
     */
    private long creativeId;

    /**
     * 广告类型
     */
    private int adSourceType;

    /**
     * 广告描述
     */
    public String adDescription;

    /**
     * 广告来源描述
     */
    private String adSourceDescription;

    /**
     * 推广点击行为
     */
    public int adOperationType;

    /**
     * 广告展示时长
     */
    public int adShowDuration;

    /**
     * 推广点击行为描述
     */
    private String adActionDescription;

//------------------应用信息-----------------------------------------------------

    /**
     * 应用名称
     */
    public String appName;

    /**
     * 应用icon地址
     */
    public String appIconUrl;

    /**
     * 应用包名
     */
    public String appPackage;

    /**
     * 应用评分
     */
    private int appScore;
//---------------------跟踪地址-----------------------------

    /**
     * 展示地址
     */
    public String showUrl;

    /**
     * 点击地址
     */
    public String clickUrl;

    /**
     * 转化地址
     */
    public String convUrl;

    /** The creative id as text, the ad's id in download reports. */
    public String adId;

    /**
     * Like the other getters here this is private; code outside the class reads the public fields,
     * and private fields such as creativeId are visible only inside this class.
     */
    private long getCreativeId() {
        return creativeId;
    }

    private int getAdSourceType() {
        return adSourceType;
    }

    private String getAdDescription() {
        return adDescription;
    }

    private String getAdSourceDescription() {
        return adSourceDescription;
    }

    private int getAdOperationType() {
        return adOperationType;
    }

    private int getAdShowDuration() {
        return adShowDuration;
    }

    private String getAdActionDescription() {
        return adActionDescription;
    }

    private String getAppName() {
        return appName;
    }

    private String getAppIconUrl() {
        return appIconUrl;
    }

    private String getAppPackage() {
        return appPackage;
    }

    private int getAppScore() {
        return appScore;
    }

    private String getShowUrl() {
        return showUrl;
    }

    private String getClickUrl() {
        return clickUrl;
    }

    private String getConvUrl() {
        return convUrl;
    }
}
