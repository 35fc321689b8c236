/*
 * Groups AdConfigList objects by each top-level key of a JSON object and skips keys whose value is
 * not an array or yields no usable entries.
 */
package com.calvoria.ij.ads;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONObject;

public final class AdConfigMap {
    Map<String,AdConfigList> configs = new HashMap<>();


    public AdConfigMap(JSONObject root){
        if(null != root && root.length()>0){
            Iterator<String> it = root.keys();
            while (it.hasNext()){
                String positionCode = it.next();

                AdConfigList list = new AdConfigList(root.optJSONArray(positionCode));

                if(!list.byId.isEmpty())
                    configs.put(positionCode,list);
            }
        }




    }

    private boolean isEmpty(){
        return configs.isEmpty();
    }

    /**
     * Returns null both for unknown keys and for keys that were dropped as empty.
     */
    public AdConfigList getList(String positionCode){
        return configs.get(positionCode);
    }


}
