/*
 * Stores login and registration switches as ints, plus one string code, in the private preferences
 * file "plugin_login_rz". Each feature has a setter that writes its own key with a synchronous
 * commit and a getter that reads the key back. Both skip storage when the context is null. The key
 * strings must stay exactly as written, since changing one orphans the value already saved under
 * it.
 */
package com.qihoo.gamecenter.sdk.common.util;

import android.content.Context;
import android.content.SharedPreferences;

public class LoginPrefs {

    public LoginPrefs() {
    }

    /**
     * Mode 0 is Context.MODE_PRIVATE. Because a null context gives a null result here, the feature
     * methods test the context before calling in.
     */
    private static SharedPreferences getPrefs(Context context) {
        if (context == null) {
            return null;
        }
        return context.getSharedPreferences("plugin_login_rz", 0);
    }

    /**
     * commit writes synchronously and blocks until the file is written.
     */
    public static void putString(Context ctx, String key, String value) {
        SharedPreferences.Editor editor = getPrefs(ctx).edit();
        editor.putString(key, value);
        editor.commit();
    }

    public static void putInt(Context ctx, String key, int value) {
        SharedPreferences.Editor editor = getPrefs(ctx).edit();
        editor.putInt(key, value);
        editor.commit();
    }


    public static int getInt(Context ctx, String key, int defValue) {
        return getPrefs(ctx).getInt(key, defValue);
    }

    /**
     * Any int is accepted and the getters do not restrict the value; callers such as LoginConfig
     * read 1 as on.
     */
    public static void setWechatOpen(Context context, int isOpen) {
        if (context == null) {
            return;
        }
        putInt(context, "plugin_login_wechat_open", isOpen);
    }

    /**
     * A null context returns defValue, but a read that throws, for instance because the key holds
     * a non-int value, returns 0 rather than defValue.
     */
    public static int getWechatOpen(Context context, int defValue) {
        if (context == null) {
            return defValue;
        }
        int isOpen = 0;
        try {
            isOpen = getInt(context, "plugin_login_wechat_open", defValue);
        } catch (Exception ex) {
            isOpen = 0;
        }
        return isOpen;
    }

    public static void setQqOpen(Context context, int isOpen) {
        if (context == null) {
            return;
        }
        putInt(context, "plugin_login_qq_open", isOpen);
    }

    /**
     * Same shape as the other getters: defValue when the context is null or the key is absent, and
     * 0 when the read throws.
     */
    public static int getQqOpen(Context context, int defValue) {
        if (context == null) {
            return defValue;
        }
        int isOpen = 0;
        try {
            isOpen = getInt(context, "plugin_login_qq_open", defValue);
        } catch (Exception ex) {
            isOpen = 0;
        }
        return isOpen;
    }

    public static void setWeiboOpen(Context context, int isOpen) {
        if (context == null) {
            return;
        }
        putInt(context, "plugin_login_weibo_open", isOpen);
    }

    public static int getWeiboOpen(Context context, int defValue) {
        if (context == null) {
            return defValue;
        }
        int isOpen = 0;
        try {
            isOpen = getInt(context, "plugin_login_weibo_open", defValue);
        } catch (Exception ex) {
            isOpen = 0;
        }
        return isOpen;
    }

    public static void setAgreementOpen(Context context, int isOpen) {
        if (context == null) {
            return;
        }
        putInt(context, "plugin_login_agreenment_open", isOpen);
    }

    /**
     * LoginConfig compares the value read here against 1 to decide whether the agreement is
     * enabled.
     */
    public static int getAgreementOpen(Context context, int defValue) {
        if (context == null) {
            return defValue;
        }
        int isOpen = 0;
        try {
            isOpen = getInt(context, "plugin_login_agreenment_open", defValue);
        } catch (Exception ex) {
            isOpen = 0;
        }
        return isOpen;
    }

    public static void setOnekeyOpen(Context context, int isOpen) {
        if (context == null) {
            return;
        }
        putInt(context, "plugin_login_onekey_open", isOpen);
    }

    public static int getOnekeyOpen(Context context, int defValue) {
        if (context == null) {
            return defValue;
        }
        int isOpen = 0;
        try {
            isOpen = getInt(context, "plugin_login_onekey_open", defValue);
        } catch (Exception ex) {
            isOpen = 0;
        }
        return isOpen;
    }

    public static void setDownloginOpen(Context context, int isOpen) {
        if (context == null) {
            return;
        }
        putInt(context, "plugin_login_downlogin_open", isOpen);
    }

    public static int getDownloginOpen(Context context, int defValue) {
        if (context == null) {
            return defValue;
        }
        int isOpen = 0;
        try {
            isOpen = getInt(context, "plugin_login_downlogin_open", defValue);
        } catch (Exception ex) {
            isOpen = 0;
        }
        return isOpen;
    }

    public static void setRandomRegOpen(Context context, int isOpen) {
        if (context == null) {
            return;
        }
        // The registration switch is stored under its own key, separate from the login switches,
        // in the same file.
        putInt(context, "plugin_reg_randrom_open", isOpen);
    }

    public static int getRandomRegOpen(Context context, int defValue) {
        if (context == null) {
            return defValue;
        }
        int isOpen = 0;
        try {
            isOpen = getInt(context, "plugin_reg_randrom_open", defValue);
        } catch (Exception ex) {
            isOpen = 0;
        }
        return isOpen;
    }

    /**
     * Stores the code as a string through putString; it is the only non-int value this class
     * writes.
     */
    public static void setSfwxCode(Context context, String code) {
        putString(context, "plugin_sfwxcode", code);
    }
}
