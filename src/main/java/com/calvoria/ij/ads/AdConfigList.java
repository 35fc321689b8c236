/*
 * Parses a JSON array into AdConfig entries and keeps only those with a positionCode and an
 * adPlatform other than -1, storing them both in array order and in a map keyed by platform.
 */
package com.calvoria.ij.ads;

import com.calvoria.ij.util.ActivityUtils;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;

import org.json.JSONArray;

public final class AdConfigList {


    /**
     * A repeated platform replaces the map value but keeps its first position: platforms 2, 3, 2
     * give {2: third, 3: second}, while ordered holds all three.
     */
    LinkedHashMap<Integer,AdConfig> byId = new LinkedHashMap<>();

    private List<AdConfig> ordered = new ArrayList<>();


    public AdConfigList(JSONArray array){
        if(null != array && array.length()>0)
            for(int i=0;i<array.length();i++){
                AdConfig config = new AdConfig(array.optJSONObject(i));
                if( !(ActivityUtils.isEmpty(config.positionCode) ||  -1 == config.adPlatform) ){
                    byId.put(config.adPlatform,config);
                    ordered.add(config);
                }
            }
    }

    private AdConfig getFirst(){
        if(byId.isEmpty())
            return null;

        return byId.entrySet().iterator().next().getValue();
    }

    private AdConfig getById(int platform){
        return byId.get(platform);
    }

    private boolean isEmpty(){
        return byId.isEmpty();
    }

    /**
     * @param index 从 0 开始的下标
     */
    public AdConfig getAt(int index){
        // Returns null for an out-of-range index instead of throwing.
        if(byId.isEmpty() || index <0 || index>=ordered.size())
            return null;
        return ordered.get(index);
    }

}
