/*
 * Static facade over CurrentUser for login state: cookies, user id, flags and several stored
 * strings, with each setter or getter forwarding to one CurrentUser member. The method names do
 * not match the CurrentUser fields they touch. For example, setStoredUid writes the nickname and
 * getStoredAuth reads the user account, so check the body before relying on a name. The qid is
 * also persisted through ConfigUtils, and two plain static booleans are kept apart from the
 * CurrentUser flags.
 */
package com.qihoo.gamecenter.sdk.login.plugin.helper;

import android.content.Context;
import android.text.TextUtils;

import com.qihoo.gamecenter.sdk.common.validate.CurrentUser;

public final class LoginCookieUtils {

    /**
     * Held only in this class; setPrimaryFlag does not touch it.
     */
    private static boolean primaryFlag;

    /**
     * Separate from the CurrentUser auto-login value that isSecondaryEnabled reads; only
     * setSecondaryFlagValue and isSecondaryFlag use this field.
     */
    private static boolean secondaryFlag;

    public static boolean saveCookie(String cookie, String separator) {
        LoginLog.logInfo("LoginCookieUtils", "saveCookie(String cookie, String separator) --> separator=" + separator);
        // A cookie without the separator is refused before anything is saved. After this check,
        // split treats the separator as a regular expression, not as literal text.
        if (TextUtils.isEmpty(cookie) || cookie.indexOf(separator) == -1) {
            return false;
        }
        return saveCookieParts(cookie.split(separator));
    }

    public static boolean saveCookieParts(String[] cookies) {
        // Any exception from CurrentUser.saveCookies becomes false, so callers cannot tell a
        // failure from a refusal.
        try {
            return CurrentUser.saveCookies(cookies);
        } catch (Exception e) {
            return false;
        }
    }

    public static String[] getCookieParts() {
        return CurrentUser.getCookies();
    }

    public static String getCookieString() {
        return CurrentUser.getCookieString();
    }

    public static void clearLoginState() {
        // CurrentUser is reset first; then the cookie string is set to null and the nickname, user
        // account and account name to "".
        CurrentUser.reset();
        setCookieString(null);
        setStoredUid("");
        setStoredToken("");
        setStoredSession("");
    }

    public static void setCookieString(String cookie) {
        CurrentUser.setCookieString(cookie);
    }

    public static void saveQid(Context context, String uid) {
        // Written both in memory and to ConfigUtils. getQid reads only the persisted copy, while
        // getAccountName reads the in-memory user id.
        CurrentUser.setUserId(uid);
        ConfigUtils.putString(context, "gamecenter_sdk_plugin_key_qid", uid);
    }

    public static String getAccountName() {
        return CurrentUser.getUserId();
    }

    public static String getQid(Context context) {
        return ConfigUtils.getString(context, "gamecenter_sdk_plugin_key_qid");
    }

    public static void setPrimaryFlag(boolean set) {
        CurrentUser.setVerifyRequired(set);
    }

    public static boolean isPrimaryEnabled() {
        return CurrentUser.isVerifyRequired();
    }

    public static void setSecondaryFlag(boolean set) {
        CurrentUser.setAutoLogin(set);
    }

    public static boolean isSecondaryEnabled() {
        return CurrentUser.isAutoLogin();
    }

    public static void setStoredUid(String value) {
        CurrentUser.setNickname(value);
    }

    public static String getStoredUid() {
        return CurrentUser.getNickname();
    }

    public static void setStoredToken(String value) {
        CurrentUser.setUserAccount(value);
    }

    public static String getStoredSecEmail() {
        return CurrentUser.getSecEmail();
    }

    public static String getStoredAuth() {
        return CurrentUser.getUserAccount();
    }

    public static String getStoredKey() {
        return CurrentUser.getUserName();
    }

    public static String getStoredSession() {
        return CurrentUser.getAccountName();
    }

    public static void setStoredSession(String value) {
        CurrentUser.setAccountName(value);
    }

    public static void setStoredTag(String value) {
        CurrentUser.setUserTag(value);
    }

    public static void setStoredMode(int value) {
        CurrentUser.setLoginType(value);
    }

    public static void setPrimaryFlagValue(boolean flag) {
        primaryFlag = flag;
    }

    public static void setSecondaryFlagValue(boolean flag) {
        secondaryFlag = flag;
    }

    public static boolean isSecondaryFlag() {
        return secondaryFlag;
    }
}
