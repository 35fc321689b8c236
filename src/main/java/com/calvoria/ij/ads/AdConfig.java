/*
 * Holds one ad placement entry read from a JSON object, where each key is read with optInt or
 * optString so absent keys fall back to defaults instead of throwing. AdConfigList builds one of
 * these per array element and filters on adPlatform and positionCode, and
 * AdPlatformOrderComparator orders entries by orderIndex.
 */
package com.calvoria.ij.ads;

import org.json.JSONObject;

public final class AdConfig {
    /**
     * These initial values last only when the constructor gets null, because a non-null object
     * overwrites every field except secondaryCode.
     */
    public int adPlatform;
    public String appId;
    public int direction = 1;
    private String configId;
    private int isLoad = 1;
    public int isShowClose = 0;
    private String mediumCode;
    private String mediumName;
    int orderIndex;
    private int positionType;
    public String positionCode;
    /**
     * No JSON key sets this, so it stays the empty string unless code in the package assigns it.
     */
    String secondaryCode = "";
    private String positionId;
    private String positionName;
    public int proportion = 0;
    private int refreshTime = 30;

    public AdConfig(JSONObject json){
        // On null the fields keep their initializers, so adPlatform is 0 and positionCode is null,
        // not -1 and the empty string.
        if(null == json) return;

        // A missing AdPlatform becomes -1 and a missing PositionCode becomes the empty string, and
        // AdConfigList drops entries with either value.
        adPlatform = json.optInt("AdPlatform",-1);
        appId = json.optString("AppID","");
        direction = json.optInt("Direction",1);
        configId = json.optString("Id","");
        isLoad = json.optInt("IsLoad",1);
        isShowClose = json.optInt("IsShowClose",0);
        mediumCode = json.optString("MediumCode","");
        mediumName = json.optString("MediumName","");
        orderIndex = json.optInt("OrderIndex",1);
        positionType = json.optInt("PositionType",-1);
        positionCode = json.optString("PositionCode","");
        positionId = json.optString("PositionID","");
        positionName = json.optString("PositionName","");
        proportion = json.optInt("Proportion",0);
        refreshTime = json.optInt("RefreshTime",30);


    }

    private int getAdPlatform() {
        return adPlatform;
    }

    private String getAppId() {
        return appId;
    }

    private int getDirection() {
        return direction;
    }

    private String getConfigId() {
        return configId;
    }


    private int getIsLoad() {
        return isLoad;
    }

    private int getIsShowClose() {
        return isShowClose;
    }

    private String getMediumCode() {
        return mediumCode;
    }

    private String getMediumName() {
        return mediumName;
    }

    private int getOrderIndex() {
        return orderIndex;
    }

    private int getPositionType() {
        return positionType;
    }

    private String getPositionCode() {
        return positionCode;
    }

    private String getPositionId() {
        return positionId;
    }

    private String getPositionName() {
        return positionName;
    }

    private int getProportion() {
        return proportion;
    }

    private int getRefreshTime() {
        return refreshTime;
    }
}
