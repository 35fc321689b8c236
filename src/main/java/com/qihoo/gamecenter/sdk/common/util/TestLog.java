/*
 * Writes debug messages to the platform log under one tag, gated by a flag that is checked against
 * the switch lookup.
 */
package com.qihoo.gamecenter.sdk.common.util;

import android.util.Log;

import java.util.concurrent.atomic.AtomicBoolean;

public class TestLog {
    public static AtomicBoolean logEnabled = new AtomicBoolean(false);
    private static boolean isLogEnabled() {
        return SwitchUtils.getBoolean("",false);
    }

    public static void setLogEnabled(boolean isEnabled){
        logEnabled.set(isEnabled);
    }

    public static void log(String msg){
        // Once the switch gives true, the flag stays set and the lookup is skipped; while it is
        // false, every call repeats the lookup.
        if(!logEnabled.get()){
            if(isLogEnabled()){//防止多次不必要的获取isLogEnabled()的值
                setLogEnabled(true);
            }else{
                setLogEnabled(false);
                return;
            }
        }
        // Appending "" turns a null message into the text "null".
        Log.d("devTest",msg+"");
    }
}
