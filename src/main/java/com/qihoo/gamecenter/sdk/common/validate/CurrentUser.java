/*
 * Holds the signed-in user's profile and session cookies as process-wide static state, with most
 * string setters turning empty input into null. Cookies never sit in a field: saveCookies and
 * setCookieString encrypt them with cryptKey and pass them to QHSdkJNI. getCookies,
 * getCookieString and hasCookies all decrypt from there, so initCryptKey must run before cookies
 * are stored or read. fetchUserSecInfo fills mobile and secEmail from a SecurityInfoTask reply and
 * reports through UserPhoneCallback. reset clears profile fields but leaves cookies, autoLogin,
 * verifyRequired, bindEnabled and the key untouched.
 */
package com.qihoo.gamecenter.sdk.common.validate;

import android.content.Context;
import android.text.TextUtils;

import com.qihoo.gamecenter.sdk.common.task.CancelableCallback;
import com.qihoo.gamecenter.sdk.common.task.SecurityInfoTask;
import com.qihoo.gamecenter.sdk.common.util.AppInfo;
import com.qihoo.gamecenter.sdk.common.util.CommonLog;
import com.qihoo.gamecenter.sdk.jni.QHSdkJNI;

import org.json.JSONObject;

public class CurrentUser {
    /**
     * Key used by storeCookiesToSo and readCookiesFromSo; initCryptKey replaces it with one
     * derived from the app signature.
     */
    private static String cryptKey = "CRYPT_KEY_PLACEHOLDER";
    private static String accountName = null;
    private static int loginType = 0;
    private static String userId = null;
    private static String userName = null;
    private static String secEmail = null;
    private static String mobile = null;
    private static boolean hasMobile = false;
    private static String userAccount = null;
    private static String guestName = "";
    private static String nickname = "";
    private static String userTag = null;
    private static String userNo = null;
    private static String realName = null;
    private static boolean authed = false;
    private static boolean autoLogin = false;
    private static boolean verifyRequired = false;
    private static boolean bindEnabled = false;
    /**
     * Counts attempts in the current fetchUserSecInfo cycle. Only running out of attempts or
     * resetPhoneRetry sets it back to zero.
     */
    private static int phoneRetryCount = 0;
    /**
     * The pending request's callback, kept so a new fetch can cancel it and only the latest reply
     * updates the user.
     */
    private static CancelableCallback userInfoCallback = null;

    public static void reset() {
        accountName = null;
        // After reset loginType is -1, which is not 2, so setMobile stops copying the mobile into
        // accountName.
        loginType = -1;
        userId = null;
        userName = null;
        secEmail = null;
        hasMobile = false;
        mobile = null;
        userAccount = null;
        guestName = "";
        nickname = "";
        realName = null;
        userNo = null;
        authed = false;
    }

    public static String getAccountName() {
        return accountName;
    }

    public static void setAccountName(String name) {
        accountName = name;
    }

    public static int getLoginType() {
        return loginType;
    }

    public static void setLoginType(int type) {
        loginType = type;
    }

    public static String getUserId() {
        return userId;
    }

    public static void setUserId(String id) {
        if (TextUtils.isEmpty(id)) {
            userId = null;
            return;
        }
        userId = id;
    }

    public static String getSecEmail() {
        return secEmail;
    }

    public static void setSecEmail(String email) {
        if (TextUtils.isEmpty(email)) {
            secEmail = null;
            return;
        }
        secEmail = email;
    }

    public static String getUserName() {
        return userName;
    }

    public static void setUserName(String userName) {
        CommonLog.debug("CurrentUser","setUserName(String userName) --> userName = " , userName);
        if (TextUtils.isEmpty(userName)) {
            CurrentUser.userName = null;
            return;
        }
        CurrentUser.userName = userName;
    }

    public static String getMobile() {
        return mobile;
    }

    /**
     * Reads mobile rather than the hasMobile field, so setHasMobile alone does not change this
     * answer.
     */
    public static boolean hasMobile() {
        return !TextUtils.isEmpty(mobile);
    }

    /**
     * Strips a leading "+86" but does not trim or validate, so "+8613800000000" is stored as
     * "13800000000". The flag is only ever set true here. When loginType is 2, accountName mirrors
     * the stored mobile, including null.
     */
    public static void setMobile(String mobile) {
        if (TextUtils.isEmpty(mobile)) {
            CurrentUser.mobile = null;
        } else {
            if (mobile.startsWith("+86")) {
                mobile = mobile.substring(3);
            }
            CurrentUser.mobile = mobile;
            hasMobile = true;
        }
        if (getLoginType() == 2) {
            accountName = CurrentUser.mobile;
        }
    }

    public static void setHasMobile(boolean hasMobile) {
        CurrentUser.hasMobile = hasMobile;
    }

    public static String getUserAccount() {
        return userAccount;
    }

    public static void setUserAccount(String userAccount) {
        if (TextUtils.isEmpty(userAccount)) {
            CurrentUser.userAccount = null;
            return;
        }
        CurrentUser.userAccount = userAccount;
    }

    /**
     * Picks the first non-empty value from accountName, then secEmail, then a userName not
     * starting with "360U", then mobile, then any userName, and otherwise a fixed string. Example:
     * userName "360U42" with mobile "13800000000" and nothing else gives the mobile; without the
     * mobile it gives "360U42".
     */
    public static String getDisplayName() {
        if (!TextUtils.isEmpty(accountName)) {
            return accountName;
        }
        if (!TextUtils.isEmpty(secEmail)) {
            return secEmail;
        }
        if ((!TextUtils.isEmpty(userName)) && (!userName.startsWith("360U"))) {
            return userName;
        }
        if (!TextUtils.isEmpty(mobile)) {
            return mobile;
        }
        if (!TextUtils.isEmpty(userName)) {
            return userName;
        }
        return "\u65E0";
    }

    public static void resetPhoneRetry() {
        phoneRetryCount = 0;
    }

    /**
     * Each call cancels any pending request, sends paramString through SecurityInfoTask, and on a
     * usable reply stores the mobile and email and calls onPhoneReceived. A failed reply calls
     * this method again, so the third call in a cycle resets the counter and reports
     * onPhoneUnavailable. Success does not reset the counter; resetPhoneRetry does.
     */
    public static void fetchUserSecInfo(final Context context, final String paramString, final UserPhoneCallback userPhoneCallback) {
        // at most two attempts before reporting the phone as unavailable
        if (phoneRetryCount < 2) {
            CommonLog.debug("CurrentUser", "doGetUserPhone mGetUserPhoneRetry=", phoneRetryCount);
            phoneRetryCount++;
            if (userInfoCallback != null) {
                userInfoCallback.cancel();
            }
            userInfoCallback = new CancelableCallback() {
                @Override
                public void onJsonResult(int returnCode, String returnMsg, JSONObject jsonObject) {
                    // A cancelled callback belongs to a superseded request, so its reply is
                    // dropped without touching state or retrying.
                    if (isCancelled()) {
                        return;
                    }
                    if (jsonObject != null) {
                        CommonLog.debug("CurrentUser", "mOnGetUserSecInfo=", jsonObject.toString());
                        if (returnCode == 0) {
                            try {
                                // Success needs both returnCode 0 and errno 0. Anything else, a
                                // null object or a thrown exception falls through to the retry
                                // below.
                                if (jsonObject.optInt("errno") == 0) {
                                    String mobile = jsonObject.optString("secmobile");
                                    String email = jsonObject.optString("secemail");
                                    // An empty secmobile clears the stored mobile, while an empty
                                    // secemail leaves the existing secEmail in place.
                                    if (TextUtils.isEmpty(mobile)) {
                                        setMobile(null);
                                        setHasMobile(true);
                                    } else {
                                        setMobile(mobile);
                                        setHasMobile(true);
                                    }
                                    if (!TextUtils.isEmpty(email)) {
                                        setSecEmail(email);
                                    }
                                    if (userPhoneCallback != null) {
                                        userPhoneCallback.onPhoneReceived(paramString);
                                    }
                                    userInfoCallback = null;
                                    return;
                                }
                            } catch (Exception exception) {
                                CommonLog.e("CurrentUser", exception.toString());
                            }
                        }
                    }
                    // Clearing mobile before retrying means a final failure leaves no number from
                    // earlier.
                    setMobile(null);
                    fetchUserSecInfo(context, paramString, userPhoneCallback);
                }
            };
            new SecurityInfoTask(context).executeWith(userInfoCallback, paramString);
        } else {
            phoneRetryCount = 0;
            if (userPhoneCallback != null) {
                userPhoneCallback.onPhoneUnavailable();
            }
            userInfoCallback = null;
        }
    }

    /**
     * Takes the first "Q=" and first "T=" pair from each header, each ending at its ";" (one is
     * added if missing), and joins them before storing. Example: {"Q=abc; path=/", "T=xyz"}
     * becomes "Q=abc;T=xyz;". Returns false and stores nothing when the array is null or empty or
     * yields no pair, so existing cookies survive.
     */
    public static boolean saveCookies(String[] cookies) {
        if (cookies != null && cookies.length > 0) {
            StringBuilder sb = new StringBuilder();
            // keep only the Q= and T= pairs of each cookie header
            for (String cookie : cookies) {
                if (!TextUtils.isEmpty(cookie)) {
                    int index = cookie.indexOf("Q=");
                    int index2;
                    if (index >= 0) {
                        index2 = cookie.indexOf(";", index) + 1;
                        // indexOf gives -1 when no ";" follows, making index2 0, so the rest of
                        // the string is taken.
                        if (index2 <= 0) {
                            sb.append(cookie.substring(index));
                            sb.append(";");
                        } else {
                            sb.append(cookie.substring(index, index2));
                        }
                    }

                    index = cookie.indexOf("T=");
                    if (index >= 0) {
                        index2 = cookie.indexOf(";", index) + 1;
                        if (index2 <= 0) {
                            sb.append(cookie.substring(index));
                            sb.append(";");
                        } else {
                            sb.append(cookie.substring(index, index2));
                        }
                    }
                }
            }

            String cookieStr = sb.toString();
            CommonLog.debug("CurrentUser","saveCookie(String[] cookies)");
            if (!TextUtils.isEmpty(cookieStr)) {
                storeCookiesToSo(cookieStr);
                return true;
            }
        }
        return false;
    }

    /**
     * Drops one trailing ";" from the decrypted string and splits on ";", so "Q=abc;T=xyz;" gives
     * ["Q=abc","T=xyz"]. Returns null when nothing is stored or decryption throws.
     */
    public static String[] getCookies() {
        String cookieStr = readCookiesFromSo();
        String[] cookiesArr = null;
        if (!TextUtils.isEmpty(cookieStr)) {
            if(cookieStr.endsWith(";")) {
                cookieStr = cookieStr.substring(0, cookieStr.length() - 1);
            }
            cookiesArr = cookieStr.split(";");
        }

        if (cookiesArr != null) {
            CommonLog.debug("CurrentUser", "getCookieArray count=", cookiesArr.length);
        }

        return cookiesArr;
    }
    /**
     * Same splitting as getCookies, but on a string the caller supplies, with nothing read from
     * storage.
     */
    public static String[] parseCookies(String remoteCookie) {
        String[] cookiesArr = null;
        if (!TextUtils.isEmpty(remoteCookie)) {
            if(remoteCookie.endsWith(";")) {
                remoteCookie = remoteCookie.substring(0, remoteCookie.length() - 1);
            }
            cookiesArr = remoteCookie.split(";");
        }

        if (cookiesArr != null) {
            CommonLog.debug("CurrentUser", "getCookieArray remoteCookie count=", cookiesArr.length);
        }

        return cookiesArr;
    }

    public static String getCookieString() {
        String cookieStr = readCookiesFromSo();
        CommonLog.debug("CurrentUser", "getCookie");
        return cookieStr;
    }

    /**
     * Stores the string as given, without the Q/T filtering that saveCookies applies.
     */
    public static void setCookieString(String cookieString) {
        storeCookiesToSo(cookieString);
    }

    /**
     * Both markers must appear somewhere in the decrypted string; their order and values are not
     * checked.
     */
    public static boolean hasCookies() {
        String cookieStr = readCookiesFromSo();
        return (!TextUtils.isEmpty(cookieStr)) && (cookieStr.contains("Q=")) && (cookieStr.contains("T="));
    }

    /**
     * Clearing stores an encrypted empty string rather than removing the stored data.
     */
    public static void clearCookies() {
        CommonLog.debug("CurrentUser", "clearCookie");
        storeCookiesToSo("");
    }

    public static void setVerifyRequired(boolean verifyRequired) {
        CurrentUser.verifyRequired = verifyRequired;
    }

    public static boolean isVerifyRequired() {
        return verifyRequired;
    }

    public static void setAutoLogin(boolean autoLogin) {
        CurrentUser.autoLogin = autoLogin;
    }

    public static boolean isAutoLogin() {
        return autoLogin;
    }

    public static void setNickname(String nickname) {
        CurrentUser.nickname = nickname;
    }

    public static void setUserTag(String tag) {
        userTag = tag;
    }

    public static String getNickname() {
        return nickname;
    }

    public static void setBindEnabled(boolean bindEnabled) {
        CurrentUser.bindEnabled = bindEnabled;
    }

    public static boolean isBindEnabled() {
        return bindEnabled;
    }

    public static String getRealName() {
        return realName;
    }

    public static String getUserNo() {
        return userNo;
    }

    public static boolean isAuthed() {
        return authed;
    }

    /**
     * The key is "v7" plus the first six characters of the app signature. A null context, or a
     * signature shorter than six characters, keeps the current key. The key is applied on each
     * store and read, so data is read back with whatever key is current at that moment.
     */
    public static void initCryptKey(Context context) {
        if (context == null) {
            return;
        }
        String signature = AppInfo.getSignature(context);
        if ((!TextUtils.isEmpty(signature)) && (signature.length() >= 6)) {
            String temp = "v7" + signature.substring(0, 6);
            CommonLog.debug("CurrentUser", "[init] cryptKey set");
            cryptKey = temp;
        }
    }

    /**
     * Failures in encryption or the native call are logged and swallowed, so saveCookies still
     * returns true.
     */
    protected static void storeCookiesToSo(String cookie) {
        try {
            CommonLog.debug("CurrentUser", "[setCookies_So]");
            QHSdkJNI.setData_So(AppInfo.encrypt(cookie, cryptKey));
        } catch (Exception exception) {
            CommonLog.e("CurrentUser", "setCookies_So error:" + exception.toString());
        }
    }

    /**
     * Returns null on any exception, which callers treat the same as no stored cookies.
     */
    protected static String readCookiesFromSo() {
        try {
            CommonLog.debug("CurrentUser", "[getCookies_So]");
            return AppInfo.decrypt(QHSdkJNI.getData_So(), cryptKey);
        } catch (Exception exception) {
            CommonLog.e("CurrentUser", "getCookies_So error:" + exception.toString());
        }
        return null;
    }

    /**
     * Passed to fetchUserSecInfo. onPhoneReceived gets the original paramString after a successful
     * reply; onPhoneUnavailable is called once the attempts run out.
     */
    public static abstract interface UserPhoneCallback {
        public abstract void onPhoneReceived(String paramString);

        public abstract void onPhoneUnavailable();
    }
}
