/*
 * Parses the response entry for one ad slot: its slot id, slot type and the creatives returned for
 * it, each built as AdData. It also carries an impressed flag that starts false on every parse and
 * is set only through markImpressed. That flag records local display state rather than anything
 * from the server.
 */
package com.ij.f.d.data.response;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class AdTemplate {
    public AdTemplate(JSONObject jsonObject) throws JSONException {
        if (jsonObject != null) {
            posId = jsonObject.optLong("PosId");
            type = jsonObject.optLong("Type");
            if (jsonObject.has("AdInfo") && !jsonObject.isNull("AdInfo")) {
                adInfos = new ArrayList<>();
                JSONArray jsonArray = jsonObject.optJSONArray("AdInfo");
                for (int i = 0; i < jsonArray.length(); i++) {
                    JSONObject data = jsonArray.optJSONObject(i);
                    // AdData may throw JSONException from material parsing; it propagates out of
                    // this constructor.
                    adInfos.add(new AdData(data));
                }
            }
        }
    }

    /**
     * 广告资源位ID
     */
    public long posId;

    /**
     * 广告资源位类型
     */
    private long type;

    /**
     * 创意信息，包括创意内容和创意跟踪
     */
    public List<AdData> adInfos;

    public boolean impressed;

    /** Whether watching grants a reward; the response carries no such flag. */
    public boolean rewardable;

    /**
     * 是否曝光过
     */
    private boolean isImpressed() {
        return impressed;
    }

    private void markImpressed() {
        impressed = true;
    }

    public final AdData getFirstAdInfo() {
        // Requires adInfos to be non-null and non-empty; when the response had no AdInfo array,
        // this call throws.
        return adInfos.get(0);
    }

    private long getPosId() {
        return posId;
    }

    private long getType() {
        return type;
    }

    private List<AdData> getAdInfos() {
        return adInfos;
    }

}
