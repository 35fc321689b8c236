/*
 * Builds request URLs for the account service and maps server error codes to display strings. The
 * URLs cover password, token and SMS-code login, SMS sending, password reset, OAuth2 authorization
 * and the password-recovery page. getLoginUrl chooses a builder from the login method in
 * LoginParams. Most builders fill a HashMap with a "method" name and fields, often adding
 * LoginDispatcher.getCommonParams, the ckey and hashed device ids, then pass it with an app id to
 * UrlBuilder.buildUrl. The class holds no state, and every member is static.
 */
package com.qihoo.gamecenter.sdk.login.plugin.request;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import com.qihoo.gamecenter.sdk.common.http.UrlBuilder;
import com.qihoo.gamecenter.sdk.common.util.AppInfo;
import com.qihoo.gamecenter.sdk.common.util.CommonLog;
import com.qihoo.gamecenter.sdk.common.util.HashUtil;
import com.qihoo.gamecenter.sdk.login.plugin.ErrorStrings;
import com.qihoo.gamecenter.sdk.login.plugin.helper.CryptoUtils;
import com.qihoo.gamecenter.sdk.login.plugin.helper.IntentParams;
import com.qihoo.gamecenter.sdk.login.plugin.helper.LoginLog;
import com.qihoo.gamecenter.sdk.login.plugin.login.LoginDispatcher;
import com.qihoo.gamecenter.sdk.login.plugin.login.LoginParams;

import java.util.HashMap;
import java.util.Locale;

public class LoginUrls
{
  /**
   * Returns null for any method other than 2, 3 or 5, or when the chosen builder returns null. The
   * empty check below only logs, so callers must handle a null result themselves.
   */
  public static String getLoginUrl(Context context, LoginParams params, Intent intent)
  {
    int method = params.getLoginMethod();
    LoginLog.log("LoginUtils", new Object[] { "loigin method" + method });
    String url = null;
    // 2: password login, 3: token login, 5: register/login with sms code
    switch (method)
    {
    default:
      break;
    case 3:
      url = getLoginByTokenUrl(context, params, intent);
      break;
    case 2:
      url = getPasswordLoginUrl(context, params, intent);
      break;
    // Case 5 is last in the switch, so it needs no break. It passes only the username and SMS code
    // on, not the Intent.
    case 5:
      url = getRegisterWithSmsCodeUrl(context, params.getUsername(), params.getSmsCode());
    }
    if (TextUtils.isEmpty(url))
      LoginLog.log("LoginUtils", new Object[] { "login url is empty!" });
    return url;
  }

  /**
   * Reads the login extra from the Intent and forwards it, with the params, to getCookieUrl.
   */
  public static String getPasswordLoginUrl(Context context, LoginParams params, Intent intent)
  {
    return getCookieUrl(context, params, IntentParams.getLoginExtra(intent));
  }

  /**
   * Builds the UserIntf.login password-login URL. Returns null when params is null or its password
   * is null or empty, and in that case no Context lookups are made.
   */
  public static String getCookieUrl(Context context, LoginParams params, String extra)
  {
    if ((params != null) && (!TextUtils.isEmpty(params.getPassword())))
    {
      HashMap map = new HashMap();
      map.put("method", "UserIntf.login");
      map.put("username", params.getUsername());
      map.put("password", params.getPassword());
      map.put("des", "0");
      map.put("ckey", AppInfo.getCkey(context));
      map.put("is_keep_alive", "1");
      CommonLog.debug("is_keep_alive", "==\u6bcd\u4f53\u767b\u5f55\u53c2\u6570\u6dfb\u52a0is_keep_alive\uff08\u8d26\u53f7\u5bc6\u7801\u767b\u5f55\u3001\u81ea\u52a8\u767b\u5f55\uff09==");
      // Captcha values are sent only as a pair: if either sc or uc is empty, neither key is added.
      if ((!TextUtils.isEmpty(params.getCaptchaSc())) && (!TextUtils.isEmpty(params.getCaptchaUc())))
      {
        map.put("sc", params.getCaptchaSc());
        map.put("uc", params.getCaptchaUc());
      }
      // The device id is sent through HashUtil.hash rather than as read from AppInfo.
      map.put("mid", HashUtil.hash(AppInfo.getDeviceId(context)));
      map.put("m2", AppInfo.getM2(context));
      // Common params are merged after the fixed entries, so any key they share with those entries
      // replaces its value.
      map.putAll(LoginDispatcher.getCommonParams(context));
      // Only the key set is logged here, so the password value does not reach the log.
      LoginLog.log("LoginUtils", "getCookieUrl params = ", map.keySet());
      String url = UrlBuilder.buildUrl(map, AppInfo.getAppId(context));
      return url;
    }
    return null;
  }

  /**
   * Values are joined by plain string concatenation, so appKey, channel and the login type are
   * appended exactly as returned, with no encoding. The params argument is not read; the login
   * type comes from a static LoginParams method.
   */
  public static String getAuthUrl(Context context, LoginParams params, Intent intent)
  {
    String appKey = IntentParams.getAppKey(context, intent);
    String channel = IntentParams.getChannel(context, intent);
    String mid = IntentParams.getMid(context, intent);
    String clientIdParam = "https://openapi.360.cn/oauth2/authorize.json?client_id=" + appKey;
    String responseTypeParam = "&response_type=" + "token";
    String redirectParam = "&redirect_uri=oob";
    String stateParam = "&state=test_state111";
    String scopeParam = "&scope=" + "basic";
    // The version value is the prefix Qhopensdk- followed by the SDK version string from
    // CryptoUtils.
    String versionParam = "&version=" + "Qhopensdk-".concat(CryptoUtils.getSdkVersion());
    String midParam = "&mid=" + HashUtil.hash(mid);
    String channelParam = "&DChannel=" + channel;
    String displayParam = "&display=mobile.cli_v1";
    String loginTypeParam = "&oauth2_login_type=" + LoginParams.getOauth2LoginType();
    String url = clientIdParam + responseTypeParam + redirectParam + stateParam + scopeParam + versionParam + midParam + channelParam + displayParam + loginTypeParam;
    LoginLog.log("LoginUtils", "auth url: ", url);
    return url;
  }

  /**
   * Returns null only when account is null; an empty account still yields a URL. smsScene is sent
   * as its decimal string, so 3 becomes "3".
   */
  public static String getSendSmsCodeUrl(Context context, String account, String condition, String extra, int smsScene)
  {
    if (account == null)
      return null;
    HashMap map = new HashMap();
    map.put("method", "CommonAccount.sendSmsCode");
    map.put("account", account);
    map.put("condition", condition);
    map.put("des", "0");
    map.put("sms_scene", "" + smsScene);
    // Unlike the login builders, this logs the whole map, values included.
    LoginLog.log("LoginUtils", new Object[] { "getSendSmsCodeUrl params = " + map });
    String url = UrlBuilder.buildUrl(map, AppInfo.getAppId(context));
    LoginLog.log("LoginUtils", "getSendSmsCodeUrl url = ", url);
    return url;
  }

  /**
   * Builds the CommonAccount.mobileLoginByToken URL, sending the username as the account. Returns
   * null when params is null or its token is null or empty.
   */
  public static String getLoginByTokenUrl(Context context, LoginParams params, Intent intent)
  {
    IntentParams.getLoginExtra(intent);
    if ((params != null) && (!TextUtils.isEmpty(params.getToken())))
    {
      HashMap map = new HashMap();
      map.put("method", "CommonAccount.mobileLoginByToken");
      map.put("account", params.getUsername());
      map.put("token", params.getToken());
      map.put("des", "0");
      map.put("ckey", AppInfo.getCkey(context));
      map.putAll(LoginDispatcher.getCommonParams(context));
      LoginLog.log("LoginUtils", new Object[] { "getLoginByTockenUrl params = " + map.keySet() });
      String url = UrlBuilder.buildUrl(map, AppInfo.getAppId(context));
      return url;
    }
    return null;
  }

  /**
   * Nothing is checked for null; values go into the map as given, and no common params, ckey or
   * device ids are added.
   */
  public static String getResetPwdByTokenUrl(Context context, String account, String token, String password, String extra)
  {
    HashMap map = new HashMap();
    map.put("method", "CommonAccount.mobileResetPassByToken");
    map.put("account", account);
    map.put("token", token);
    map.put("password", password);
    map.put("des", "0");
    LoginLog.log("LoginUtils", new Object[] { "getResetPwdByTokenUrl params = " + map.keySet() });
    String url = UrlBuilder.buildUrl(map, AppInfo.getAppId(context));
    return url;
  }

  /**
   * Same shape as getResetPwdByTokenUrl but for CommonAccount.findAccountPwd, carrying the SMS
   * code and new password; no common params are merged.
   */
  public static String getSetNewPwdBySmsCodeUrl(Context context, String account, String smsCode, String newPwd, String extra)
  {
    HashMap map = new HashMap();
    map.put("method", "CommonAccount.findAccountPwd");
    map.put("account", account);
    map.put("type", "2");
    map.put("smscode", smsCode);
    map.put("newpwd", newPwd);
    map.put("des", "0");
    LoginLog.log("LoginUtils", new Object[] { "getSetNewPwdBySmsCode params = " + map.keySet() });
    String url = UrlBuilder.buildUrl(map, AppInfo.getAppId(context));
    return url;
  }

  /**
   * Builds a CommonAccount.getUserInfo URL from the ckey and the common params.
   */
  public static String getAutoLoginByQTUrl(Context context, String qt)
  {
    HashMap map = new HashMap();
    map.put("method", "CommonAccount.getUserInfo");
    map.put("des", "0");
    map.put("ckey", AppInfo.getCkey(context));
    map.putAll(LoginDispatcher.getCommonParams(context));
    LoginLog.log("LoginUtils", new Object[] { "getAutoLoginByQTUrl params = " + map.keySet() });
    String url = UrlBuilder.buildUrl(map, AppInfo.getAppId(context));
    return url;
  }

  /**
   * Builds the CommonAccount.register URL used by SMS-code login (method 5). Neither account nor
   * smsCode is checked for null, and common params are merged last, as in getCookieUrl.
   */
  public static String getRegisterWithSmsCodeUrl(Context context, String account, String smsCode)
  {
    HashMap map = new HashMap();
    map.put("account", account);
    map.put("type", "2");
    map.put("is_rand_pass", "1");
    map.put("pwdmethod", "1");
    map.put("fields", "qid,username,loginemail");
    map.put("head_type", "m");
    map.put("mid", HashUtil.hash(CryptoUtils.getMachineId(context)));
    map.put("smscode", smsCode);
    map.put("login_exist_acc", "1");
    map.put("method", "CommonAccount.register");
    map.put("is_keep_alive", "1");
    CommonLog.debug("is_keep_alive", "==\u6bcd\u4f53\u6ce8\u518c\u53c2\u6570\u6dfb\u52a0is_keep_alive\uff08\u77ed\u4fe1\u9a8c\u8bc1\u7801\u767b\u5f55\uff09==");
    map.put("ckey", AppInfo.getCkey(context));
    map.put("mid", HashUtil.hash(AppInfo.getDeviceId(context)));
    map.put("m2", AppInfo.getM2(context));
    map.putAll(LoginDispatcher.getCommonParams(context));
    LoginLog.log("LoginUtils", new Object[] { "getRegisterWithSmsCodeUrl params = " + map.keySet() });
    String url = UrlBuilder.buildUrl(map, AppInfo.getAppId(context));
    return url;
  }

  // true when the account name begins with "360U", ignoring case
  public static boolean isAutoRegisteredAccount(Context context, String account)
  {
    if (TextUtils.isEmpty(account))
      return false;
    // Upper-casing first lets a lower-case prefix match, so "360u123" becomes "360U123" and
    // returns true; null or empty input already returned false above.
    if (account.toUpperCase(Locale.getDefault()).startsWith("360U"))
      return true;
    return false;
  }

  /**
   * Unlike getCookieUrl, this takes the app id as an argument and adds neither the ckey nor the
   * common params. When ignoreCaptcha is true, sc and uc are left out even if given.
   */
  public static String getAccountLoginUrl(Context context, String username, String password, String fields, boolean ignoreCaptcha, String sc, String uc, int appId)
  {
    // These logs write the username and captcha values but never the password.
    LoginLog.log("LoginUtils", new Object[] { "username=" + username });
    LoginLog.log("LoginUtils", new Object[] { "fields=" + fields });
    LoginLog.log("LoginUtils", new Object[] { "ignoreCaptcha=" + ignoreCaptcha });
    LoginLog.log("LoginUtils", new Object[] { "sc=" + sc });
    LoginLog.log("LoginUtils", new Object[] { "uc=" + uc });
    LoginLog.log("LoginUtils", new Object[] { "appId=" + appId });
    HashMap map = new HashMap();
    map.put("method", "UserIntf.login");
    map.put("des", "0");
    if (ignoreCaptcha)
    {
      map.put("ignore_captcha", "1");
    }
    else
    {
      map.put("ignore_captcha", "0");
      if ((!TextUtils.isEmpty(sc)) && (!TextUtils.isEmpty(uc)))
      {
        map.put("sc", sc);
        map.put("uc", uc);
      }
    }
    map.put("is_keep_alive", "1");
    CommonLog.debug("is_keep_alive", "==\u6bcd\u4f53\u767b\u5f55\u53c2\u6570\u6dfb\u52a0is_keep_alive\uff08\u89e3\u7ed1\uff09==");
    map.put("username", username);
    map.put("password", password);
    // The fields key is omitted when the argument is null or empty.
    if (!TextUtils.isEmpty(fields))
      map.put("fields", fields);
    map.put("mid", HashUtil.hash(AppInfo.getDeviceId(context)));
    map.put("m2", AppInfo.getM2(context));
    return UrlBuilder.buildUrl(map, appId);
  }

  /**
   * Builds the wap password-recovery page URL with the src value from UrlBuilder. The account is
   * appended Uri-encoded and only when non-empty, so "a b" is sent as "a%20b".
   */
  public static String getFindPwdUrl(Context context, String account)
  {
    StringBuilder builder = new StringBuilder();
    builder.append("http://i.360.cn/findpwdwap");
    builder.append("?");
    builder.append("src=");
    builder.append(UrlBuilder.getSrc(context));
    if (!TextUtils.isEmpty(account))
    {
      builder.append("&account=");
      builder.append(Uri.encode(account));
    }
    String url = builder.toString();
    LoginLog.log("LoginUtils", "find pwd url: ", url);
    return url;
  }

  /**
   * Checks codes one by one in order and returns the first match; 5012, 5099, 99101, 99102 and -1
   * all share pay_login_fail. The server message is used only for 1020400 and for unlisted codes
   * other than 105000 and 105001.
   */
  public static String getLoginErrMsg(int errorCode, String message)
  {
    LoginLog.log("LoginUtils", "getLoginErrMsg Entry err = ", Integer.valueOf(errorCode), " org msg = ", message);
    if (errorCode == 5006)
      return ErrorStrings.getString(ErrorStrings.Key.pay_login_name_can_not_be_empty);
    if (errorCode == 5007)
      return ErrorStrings.getString(ErrorStrings.Key.pay_login_name_isnotexist_error);
    if (errorCode == 5008)
      return ErrorStrings.getString(ErrorStrings.Key.pay_login_account_invalid);
    if (errorCode == 5009)
      return ErrorStrings.getString(ErrorStrings.Key.pay_login_pwd_error);
    if (errorCode == 5010)
      return ErrorStrings.getString(ErrorStrings.Key.pay_security_code_hint_tip);
    if (errorCode == 5011)
      return ErrorStrings.getString(ErrorStrings.Key.pay_security_code_error);
    if (errorCode == 5012)
      return ErrorStrings.getString(ErrorStrings.Key.pay_login_fail);
    if (errorCode == 5025)
      return ErrorStrings.getString(ErrorStrings.Key.pay_login_too_times);
    if (errorCode == 5099)
      return ErrorStrings.getString(ErrorStrings.Key.pay_login_fail);
    if (errorCode == 99101)
      return ErrorStrings.getString(ErrorStrings.Key.pay_login_fail);
    if (errorCode == 99102)
      return ErrorStrings.getString(ErrorStrings.Key.pay_login_fail);
    if (errorCode == 4010206)
      return ErrorStrings.getString(ErrorStrings.Key.pay_login_name_or_pwd_error);
    if (errorCode == 4010207)
      return ErrorStrings.getString(ErrorStrings.Key.pay_login_expiry);
    // For 1020400 a non-empty server message takes precedence over the local string.
    if (errorCode == 1020400)
    {
      if (!TextUtils.isEmpty(message))
        return message;
      return ErrorStrings.getString(ErrorStrings.Key.serverret_autch_wronge_toomuch_times);
    }
    if (errorCode == -1)
      return ErrorStrings.getString(ErrorStrings.Key.pay_login_fail);
    if (errorCode == 221)
      return ErrorStrings.getString(ErrorStrings.Key.serverret_account_disabled);
    if (errorCode == 222)
      return ErrorStrings.getString(ErrorStrings.Key.serverret_account_invalid);
    if (errorCode == 1030)
      return ErrorStrings.getString(ErrorStrings.Key.serverret_phonenum_empty);
    if (errorCode == 1034)
      return ErrorStrings.getString(ErrorStrings.Key.serverret_phone_length);
    // Reached by every code not matched above. 105000 and 105001 get serverret_login_failed; any
    // other code returns the server message when present, else the name-or-password error. For
    // example, code 7 with message "busy" returns "busy", and code 7 with an empty message returns
    // the name-or-password string.
    if ((errorCode != 105000) && (errorCode != 105001))
    {
      if (!TextUtils.isEmpty(message))
        return message;
      return ErrorStrings.getString(ErrorStrings.Key.pay_login_name_or_pwd_error);
    }
    return ErrorStrings.getString(ErrorStrings.Key.serverret_login_failed);
  }

  /**
   * Delegates to isAutoRegisteredAccount, so the same case-insensitive 360U prefix rule applies.
   */
  public static boolean isPlatformAccount(Context context, String account)
  {
    return isAutoRegisteredAccount(context, account);
  }
}
