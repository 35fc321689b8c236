/*
 * Parses the whole ad response: a result code and one AdTemplate per entry of ImpAdInfo, each of
 * which builds its creatives below it.
 */
package com.ij.f.d.data.response;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public final class SplashAdData {

    public long result;
    public List<AdTemplate> impAdInfos;

    public SplashAdData(JSONObject jsonObject) {
        super();
        try {
            // Any exception inside the try, including one from a null argument, is caught and
            // printed. A template that throws is printed and skipped, and the following templates
            // are still parsed, so impAdInfos holds every template that could be built.
            result = jsonObject.optLong("Result");
            if (jsonObject.has("ImpAdInfo") && !jsonObject.isNull("ImpAdInfo")) {
                impAdInfos = new ArrayList<>();
                JSONArray jsonArray = jsonObject.optJSONArray("ImpAdInfo");
                for (int i = 0; i < jsonArray.length(); i++) {
                    JSONObject data = jsonArray.optJSONObject(i);
                    try {
                        impAdInfos.add(new AdTemplate(data));
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private long getResult() {
        return result;
    }

    private List<AdTemplate> getImpAdInfos() {
        return impAdInfos;
    }
}
