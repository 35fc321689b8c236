/*
 * Parses one ad creative from the response. The constructor stamps the local receive time, then
 * builds each nested section only when its key is present and not JSON null; absent sections stay
 * as null fields. Material parsing can throw JSONException, which this constructor passes on.
 */
package com.ij.f.d.data.response;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class AdData {
    public String timestamp;

    public AdData(JSONObject jsonObject) throws JSONException {
        if (jsonObject != null) {
           // Local clock time of parsing in epoch milliseconds, kept as a decimal string; it is
           // not a value from the response.
           timestamp = System.currentTimeMillis()+"";
            // Checking isNull as well keeps a JSON null section from becoming an object full of
            // default values.
            if (jsonObject.has("AdBaseInfo") && !jsonObject.isNull("AdBaseInfo")) {
                baseInfo = new AdBaseInfo(jsonObject.optJSONObject("AdBaseInfo"));
            }
            if (jsonObject.has("AdConversionInfo") && !jsonObject.isNull("AdConversionInfo")) {
                conversionInfo = new AdInfo(jsonObject.optJSONObject("AdConversionInfo"));
            }
            if (jsonObject.has("AdMaterialInfo") && !jsonObject.isNull("AdMaterialInfo")) {
                materialInfo = new AdMaterialInfo(jsonObject.optJSONObject("AdMaterialInfo"));
            }
            if (jsonObject.has("AdTrackInfo") && !jsonObject.isNull("AdTrackInfo")) {
                trackInfos = new ArrayList<>();
                JSONArray jsonArray = jsonObject.optJSONArray("AdTrackInfo");
                for (int i = 0; i < jsonArray.length(); i++) {
                    // A non-object entry gives null here and still yields a TrackingEvent with
                    // type 0 and null urls, so the list length always matches the array length.
                    JSONObject data = jsonArray.optJSONObject(i);
                    trackInfos.add(new TrackingEvent(data));
                }
            }
        }
    }
    public AdBaseInfo baseInfo;
    public AdInfo conversionInfo;
    public AdMaterialInfo materialInfo;
    public List<TrackingEvent> trackInfos;


    private AdBaseInfo getBaseInfo() {
        return baseInfo;
    }

    private AdInfo getConversionInfo() {
        return conversionInfo;
    }

    private AdMaterialInfo getMaterialInfo() {
        return materialInfo;
    }

    private List<TrackingEvent> getTrackInfos() {
        return trackInfos;
    }
}
