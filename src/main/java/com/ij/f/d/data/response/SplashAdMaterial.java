/*
 * Parses one material feature: its type, material and cover addresses, video duration and optional
 * pixel size.
 */
package com.ij.f.d.data.response;

import org.json.JSONException;
import org.json.JSONObject;

public final class SplashAdMaterial {
    public int featureType;
    public String materialUrl;
    /**
     * Package-private so AdMaterialInfo can read the cover address directly.
     */
    String coverUrl;
    private int videoDuration;
    private MaterialSize materialSize;

    public SplashAdMaterial(JSONObject jsonObject) throws JSONException {
        if (jsonObject != null) {
            featureType = jsonObject.optInt("FeatureType");
            materialUrl = jsonObject.optString("MaterialUrl");
            // Unlike the other keys this uses getString, so a missing CoverUrl throws
            // JSONException. The exception passes up through AdMaterialInfo, AdData and AdTemplate
            // and is caught in SplashAdData.
            coverUrl = jsonObject.getString("CoverUrl");
            videoDuration = jsonObject.optInt("VideoDuration");
            if (jsonObject.has("MaterialSize") && !jsonObject.isNull("MaterialSize")) {
                materialSize = new MaterialSize(jsonObject.optJSONObject("MaterialSize"));
            }
        }
    }

    private int getFeatureType() {
        return featureType;
    }

    private String getMaterialUrl() {
        return materialUrl;
    }

    private String getCoverUrl() {
        return coverUrl;
    }

    private int getVideoDuration() {
        return videoDuration;
    }

    private MaterialSize getMaterialSize() {
        return materialSize;
    }

}
