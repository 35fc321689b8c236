/*
 * Adds the event key to the parameter map under "reportKey" and logs every entry in debug builds.
 * It then hands the map to ModuleLauncher.execute with the fixed codes 1 and 50034, which is how
 * the event reaches the reporting side.
 */
package com.qihoo.sdkplugging.stat;

import android.text.TextUtils;

import com.qihoo.gamecenter.sdk.common.ModuleLauncher;
import com.qihoo.gamecenter.sdk.common.util.CommonLog;
import com.qihoo.gamecenter.sdk.common.util.DebugFlags;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

public class StatReporter {

  public static void onEvent(String key, HashMap map) {
    if (TextUtils.isEmpty(key)) {
      return;
    }

    if(map == null){
      map = new HashMap();
    }

    map.put("reportKey", key);

    if (DebugFlags.isDebug) {
      StringBuilder sb = new StringBuilder("上报服务器打点参数：");
      Set<Map.Entry> set = map.entrySet();
      for (Map.Entry en : set) {
        // The casts assume every key and value is a String. Any other type throws
        // ClassCastException here, but only when debug logging is on.
        sb.append((String)en.getKey() + ":" + (String)en.getValue() + "  ");
      }
      CommonLog.debug("UsePluginWebSocket", sb.toString());
    }
    
    ModuleLauncher.execute(Integer.valueOf(1), Integer.valueOf(50034), map);
  }
}
