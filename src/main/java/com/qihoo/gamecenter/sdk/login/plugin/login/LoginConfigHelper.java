/*
 * Reads and writes login switches and strings kept in the "qh_login_cfg" preference store through
 * PrefUtils, so each setter and its getter must use the same key name. Flags are stored as longs,
 * with 1 meaning on and 0 meaning off. An unset flag reads as its default of 1, so one-key login
 * and random-account quick registration start out enabled. The string getters replace an empty
 * stored value with a built-in default, and buildLoginSuccessTips fills the stored tip pattern
 * with the user name.
 */
package com.qihoo.gamecenter.sdk.login.plugin.login;

import android.content.Context;
import android.text.TextUtils;

import com.qihoo.gamecenter.sdk.common.util.PrefUtils;
import com.qihoo.gamecenter.sdk.login.plugin.helper.LoginLog;

public class LoginConfigHelper {

    /**
     * 一键登录是否开启
     * @param context
     */
    public static boolean isOneKeyLoginEnabled(Context context) {
        // With the default of 1 the feature counts as enabled until setOneKeyLoginOff(context,
        // true) stores 0; any stored value other than 1 reads as disabled.
        long val = PrefUtils.getLong(context, "onekeylogin_open",
                1L, "qh_login_cfg");
        return 1L == val;
    }

    public static boolean isQuickRegisterRandomAccount(Context context , boolean hasSimCard) {
        LoginLog.logInfo("LoginLogicConfigHelper", "isQuickRegisterRandomAccount entry! simcard: ", hasSimCard);
        // The SIM and no-SIM cases use separate keys, each written by its own setter below, so
        // changing one switch never affects the other.
        final String KEY = hasSimCard ? "quick_register_random_account_sim" : "quick_register_random_account_nosim";
        long val = PrefUtils.getLong(context, KEY, 1L, "qh_login_cfg");
        LoginLog.logInfo("LoginLogicConfigHelper", "key: ", KEY, " val: ", val);
        return 1L == val;
    }
    
    /**
     * 保存上线账号
     */
    public static void setUplineNumber(Context context, String number) {
        // A null context makes the save a no-op instead of reaching the preference store.
        if (context == null) return ;
        PrefUtils.putString(context, "upline_number", number, "qh_login_cfg");
    }
    
    /**
     * 获取上线账号,如果没有设置上线账号,则返回默认账号
     * @return context为null或未设置时返回默认账号
     */
    public static String getUplineNumber(Context context, String defaultNumber) {
        if (context == null) return defaultNumber;
        return PrefUtils.getString(context, "upline_number", defaultNumber, "qh_login_cfg");
    }

    public static void setOneKeyLoginOff(Context context, boolean isOff) {
        LoginLog.logInfo("LoginLogicConfigHelper", "setIsOneKeyLoginOff: ", isOff);
        // The value is stored inverted relative to the parameter: isOff true writes 0, which
        // isOneKeyLoginEnabled then reads as disabled.
        PrefUtils.putLong(context,
                "onekeylogin_open",
                isOff? 0L : 1L,
                "qh_login_cfg");
    }

    public static void setQuickRegisterRandomAccountSim(Context context, boolean hasQuickReg) {
        LoginLog.logInfo("LoginLogicConfigHelper", "setIsQuickRegisterRandomAccountSim: ", hasQuickReg);
        PrefUtils.putLong(context,
                "quick_register_random_account_sim",
                hasQuickReg? 1L : 0L,
                "qh_login_cfg");
    }

    public static void setQuickRegisterRandomAccountNoSim(Context context, boolean hasQuickReg) {
        LoginLog.logInfo("LoginLogicConfigHelper", "setIsQuickRegisterRandomAccountNoSim: ", hasQuickReg);
        PrefUtils.putLong(context,
                "quick_register_random_account_nosim",
                hasQuickReg? 1L : 0L,
                "qh_login_cfg");
    }

    public static void setPartnerLoginUrl(Context context, String url) {
        LoginLog.logInfo("LoginLogicConfigHelper", "setPartnerLoginUrl: ", url);
        PrefUtils.putString(context,
                "qiku_login_url",
                url,
                "qh_login_cfg");
    }

    public static String getPartnerLoginUrl(Context context) {
        final String DEFAULT = "http://passport.example/update/game.html";
        String url = PrefUtils.getString(context,
                "qiku_login_url",
                "",
                "qh_login_cfg");
        // An unset key (read as "") and an explicitly stored empty string both fall back to the
        // default address.
        if(TextUtils.isEmpty(url)) {
            url = DEFAULT;
        }
        LoginLog.logInfo("LoginLogicConfigHelper", "getPartnerLoginUrl: " + url);
        return url;
    }

    public static void setLoginSuccessTips(Context context, String tipsPattern) {
        LoginLog.logInfo("LoginLogicConfigHelper", "setLoginSuccessTips: ", tipsPattern);
        PrefUtils.putString(context,
                "login_success_tips",
                tipsPattern,
                "qh_login_cfg");
    }

    public static String getLoginSuccessTips(Context context) {
        final String DEFAULT = "/*user*/，欢迎回来！";
        String tipsPatten = PrefUtils.getString(context,
                "login_success_tips",
                "",
                "qh_login_cfg");
        // Storing an empty pattern through setLoginSuccessTips therefore restores the default
        // greeting rather than showing nothing.
        if(TextUtils.isEmpty(tipsPatten)) {
            tipsPatten = DEFAULT;
        }
        LoginLog.logInfo("LoginLogicConfigHelper", "getLoginSuccessTips: " + tipsPatten);
        return tipsPatten;
    }

    public static String buildLoginSuccessTips(Context context, String user) {
        final String PATTEN = "/*user*/";
        String tipsPatten = getLoginSuccessTips(context);
        // Every occurrence of the placeholder is replaced. For user "alice" the default pattern
        // becomes "alice，欢迎回来！", and a null or empty user leaves just "，欢迎回来！". A custom pattern
        // without the placeholder is returned unchanged.
        String tips = tipsPatten.replace(PATTEN, TextUtils.isEmpty(user)?"":user);
        return tips;
    }
}
