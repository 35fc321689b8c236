/*
 * Parses the material block of an ad: a material type and the list of material features, with
 * helpers that choose a URL to display. The constructor leaves materialFeatures null when the key
 * is absent, and the helpers read it without a null check. They therefore rely on the response
 * having carried MaterialFeature.
 */
package com.ij.f.d.data.response;

import android.support.annotation.Nullable;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class AdMaterialInfo {
    public int materialType;

    public List<SplashAdMaterial> materialFeatures;
    /**
     * Throws JSONException from SplashAdMaterial, which requires a CoverUrl on every feature.
     */
    public AdMaterialInfo(JSONObject jsonObject) throws JSONException {
        if (jsonObject != null) {
            materialType = jsonObject.optInt("MaterialType");
            if (jsonObject.has("MaterialFeature") && !jsonObject.isNull("MaterialFeature")) {
                materialFeatures = new ArrayList<>();
                JSONArray jsonArray = jsonObject.optJSONArray("MaterialFeature");
                for (int i = 0; i < jsonArray.length(); i++) {
                    JSONObject data = jsonArray.optJSONObject(i);
                    materialFeatures.add(new SplashAdMaterial(data));
                }
            }
        }
    }

    private int getMaterialType() {
        return materialType;
    }

    private List<SplashAdMaterial> getMaterialFeatures() {
        return materialFeatures;
    }

    /**
     * 素材类型为1时返回第一个素材，否则返回null
     * @return SplashAdMaterial
     */
    private SplashAdMaterial getPrimaryFeature() {
        // When materialType is 1, at least one feature must be present, or get(0) throws.
        return materialType == 1 ? materialFeatures.get(0) : null;
    }

    /**
     * 获取第一个类型为1的素材
     * @return SplashAdMaterial
     */
    @Nullable
    private SplashAdMaterial findFirstFeatureOfType1() {
        SplashAdMaterial primaryMaterial = null;
        for (SplashAdMaterial material: materialFeatures) {
            // With feature types [2, 1, 1] the loop stops at and returns the second entry. The
            // constructor never adds null entries, so the null check matters only for a list
            // filled another way.
            if (material != null && material.featureType == 1) {
                primaryMaterial = material;
                break;
            }
        }
        return primaryMaterial;
    }

    /**
     * 第一个素材类型为1时返回其封面地址，否则返回其素材地址
     * */
    @Nullable
    public final String getPrimaryDisplayUrl() {
        // An empty list returns null. For example, a first feature of type 1 with cover "c" and
        // material "m" returns "c", while any other type returns "m".
        final SplashAdMaterial primaryMaterial =
                materialFeatures.size() > 0 ? materialFeatures.get(0) : null;
        if (primaryMaterial == null) {
            return null;
        }
        if (primaryMaterial.featureType == 1) {
            return primaryMaterial.coverUrl;
        }
        return primaryMaterial.materialUrl;
    }

    /** The cover of the first type-1 (video) feature, or null. */
    @Nullable
    public final String getCoverUrl() {
        final SplashAdMaterial video = findFirstFeatureOfType1();
        return video == null ? null : video.coverUrl;
    }

    /**
     * 获取第一个类型为1的素材地址
     * */
    @Nullable
    public final String getTypeOneMaterialUrl() {
        // Stays null when no feature has type 1.
        String typeOneUrl = null;
        final SplashAdMaterial featureWithTypeOne =
                findFirstFeatureOfType1();
        if (featureWithTypeOne != null) {
            typeOneUrl = featureWithTypeOne.materialUrl;
        }
        return typeOneUrl;
    }
}
