/*
 * Keeps real-name verification state in the realname_rz SharedPreferences file. Each entry stores
 * a status flag ahead of a user id or token. The check methods split a saved entry back into flag
 * and id and compare them with the token passed in. Writes go through putString, and reads go
 * through getString2, which falls back to the default on any error.
 */
package com.qihoo.gamecenter.sdk.common.util;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

public class RealNameStore {
    private static SharedPreferences getPrefs(Context context) {
        if(context == null) {
            return null;
        }
        return context.getSharedPreferences("realname_rz", 0);
    }
    
    /**
     * A null context is not guarded here: getPrefs returns null and edit() throws
     * NullPointerException. commit writes synchronously.
     */
    public static void putString(Context context, String key, String value) {
        SharedPreferences prefs = getPrefs(context);
        SharedPreferences.Editor edit = prefs.edit();
        edit.putString(key, value);
        edit.commit();
    }
    
    
    /**
     * Any exception, including the null prefs that a null context produces, yields defValue.
     */
    public static String getString2(Context context, String key, String defValue) {
        String ret = defValue;
        try {
            SharedPreferences prefs = getPrefs(context);
            ret = prefs.getString(key, defValue);
        } catch (Exception e) {
            ret = defValue;
        }
        return ret;
    }
    
    
    /**
     * Stores "1" on success or "0" otherwise, followed by userid.
     */
    public static void saveRealNameShow(Context context, boolean success, String userid) {
        String value = (success ? "1" : "0") + "" + userid;
        putString(context, "realname_rz_show", value);
    }

    private static String getRealNameShow(Context context) {
        String ret = "";
        try {
            ret = getString2(context, "realname_rz_show", "");
        } catch (Exception e) {
            /* nop */
        }
        return ret;
    }
    
    
    /**
     * True only when the saved entry splits into at least two pieces, the second equals token and
     * the first is "1"; token must be non-null.
     */
    public static boolean isRealNameVerified(Context context, String token) {
        String save = getRealNameShow(context);
        if(save.contains("")) {
            String[] split = save.split("");
            if(split.length > 1) {
                String is_ok = "" + split[0];
                String userid = split[1];
                if(token.equals(userid) && "1".equals(is_ok)) {
                    return true;
                }
            }
        }
        return false;
    }

    public static void savePayRealNameShow(Context context, boolean success, String userid) {
        String value = (success ? "1" : "0") + "" + userid;
        putString(context, "pay_realname_rz_show", value);
    }
    
    public static String getPayRealNameShow(Context context) {
        String str = getString2(context, "pay_realname_rz_show", "");
        return str;

    }
    
    public static boolean isPayRealNameVerified(Context context, String token) {
        String save = getPayRealNameShow(context);
        if(save.contains("")) {
            String[] split = save.split("");
            if(split.length > 1) {
                String is_ok = split[0];
                String userid = split[1];
                if(token.equals(userid) && "1".equals(is_ok)) {
                    return true;
                }
            }
        }
        return false;
    }
    
    
    public static void saveStatus(Context context, int status, String token) {
        String value = status + "" + token;
        putString(context, "", value);
    }
    
    
    private static String getStatus(Context context) {
        return getString2(context, "", "");
    }
    
    
    /**
     * True when the saved id differs from token, or matches it with status "0"; false when the
     * saved entry splits into fewer than two pieces or when a matching id has another status.
     */
    public static boolean needsRealName(Context context, String token) {
        String save = getStatus(context);
        if(save.contains("")) {
            String[] split = save.split("");
            if(split.length > 1) {
                String is_ok = split[0];
                String userid = split[1];
                if(token.equals(userid) && "0".equals(is_ok)) {
                    return true;
                }
                if(!token.equals(userid)) {
                    return true;
                }
            }
        }
        return false;
    }
    
    /**
     * Calls from outside the SDK, or with no is_in_sdk_call extra, report "outside"; SDK calls
     * report the real_name_from extra, which is null if absent. The intent must be non-null.
     */
    public static String getRealNameSource(Intent i){
        String source = "outside";
        if(!i.getBooleanExtra("is_in_sdk_call",false)){
            source = "outside";
        }else {
            source = i.getStringExtra("real_name_from");
        }
        return source;
    }
}
