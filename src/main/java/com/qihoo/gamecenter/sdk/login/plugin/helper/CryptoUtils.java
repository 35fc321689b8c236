/*
 * Static helpers for the login plugin. They cover request signing, DES and Base64 encryption,
 * decoding and checking server replies, phone number and password checks, device and network
 * queries, the soft keyboard, screen scaling, and launching the SDK container activity. A signed
 * request goes from buildRequestQuery to buildSignedParams. That method appends an RSA-wrapped
 * copy of the DES key as rkey, hashes the sorted parameters with buildSignString, and DES-encrypts
 * the sign and any extra parameters into signid. Replies come back through decryptResponse and
 * then checkRelationshipResult or checkUserCenterResult, which report any nonzero errno. The
 * cached scale factor is static state filled lazily by getScale and replaced by updateScale; many
 * trailing methods are one-line aliases of the helpers above them.
 */
package com.qihoo.gamecenter.sdk.login.plugin.helper;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.IBinder;
import android.telephony.TelephonyManager;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.text.style.UnderlineSpan;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.TextView;
import android.widget.Toast;

import com.qihoo.gamecenter.sdk.common.CallbackRegistry;
import com.qihoo.gamecenter.sdk.common.IDispatcherCallback;
import com.qihoo.gamecenter.sdk.common.util.AppInfo;
import com.qihoo.gamecenter.sdk.common.util.Base64Utils;
import com.qihoo.gamecenter.sdk.common.util.HashUtil;
import com.qihoo.gamecenter.sdk.common.util.ToastUtil;
import com.qihoo.gamecenter.sdk.login.plugin.ErrorStrings;
import com.qihoo.gamecenter.sdk.login.plugin.PluginInfo;
import com.qihoo.gamecenter.sdk.login.plugin.db.UserTokenDbHelper;
import com.qihoo.gamecenter.sdk.login.plugin.http.HttpServerAgentWrap;
import com.qihoo.gamecenter.sdk.login.plugin.login.view.LinkClickSpan;
import com.qihoo.gamecenter.sdk.login.plugin.login.view.LinkTouchMovementMethod;
import com.qihoo.gamecenter.sdk.login.plugin.login.view.MultiScreenView;
import com.qihoo.gamecenter.sdk.login.plugin.modules.LoginModule;
import com.qihoo.gamecenter.sdk.login.plugin.request.LoginUrls;

import java.math.BigInteger;
import java.net.URLEncoder;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Random;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import org.json.JSONObject;

/**
 * Login模块工具类
 *
 */
public class CryptoUtils {
    /**
     * Uppercase digits, so every hex string produced here uses A–F, never a–f.
     */
    private final static char[] HEX_DIGITS = new char[]{'0', '1', '2', '3', '4', '5', '6',
            '7', '8', '9', 'A', 'B', 'C', 'D', 'E', 'F'};

    /**
     * Returns 32 uppercase hex characters of the MD5 digest of the string's bytes in the platform
     * default charset. If MD5 is unavailable, the input itself is returned unchanged. A null input
     * throws NullPointerException.
     */
    public static String md5(String str) {
        String ret = str;
        try {
            MessageDigest md = MessageDigest.getInstance("MD5");
            md.update(str.getBytes());
            ret = bytesToHex(md.digest());
        } catch (NoSuchAlgorithmException e) {
            LoginLog.logErrorWithThrowable("LoginModuleUtils", "", e);
        }
        return ret;
    }

    /**
     * Each byte becomes two characters, high nibble first; the masks make negative bytes work, so
     * -1 (0xFF) gives "FF" and 60 (0x3C) gives "3C".
     */
    public static String bytesToHex(byte[] bytes) {
        StringBuilder sb = new StringBuilder(bytes.length * 2);
        for (int i = 0; i < bytes.length; i++) {
            sb.append(HEX_DIGITS[(bytes[i] & 0xf0) >>> 4]);
            sb.append(HEX_DIGITS[bytes[i] & 0x0f]);
        }
        return sb.toString();
    }

    /**
     * Cached UI scale factor; 0 means it has not been computed yet, and updateScale always stores
     * a value of at least 1.0.
     */
    private static float scale = 0.0f;

    public static int dipToPx(Context context, float dipValue) {
        return AppInfo.dpToPixels(context, dipValue);
    }

    /**
     * Casts the context to Activity, so any other Context type throws ClassCastException; when
     * nothing has focus, it does nothing.
     */
    public static void hideSoftKeyboard(Context context) {
        InputMethodManager inputManger = (InputMethodManager) context
                .getSystemService(Context.INPUT_METHOD_SERVICE);

        View view = ((Activity) context).getCurrentFocus();
        if (view != null) {
            inputManger.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    public static void showSoftKeyboard(Context context, View view) {
        InputMethodManager manager = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (manager != null) {
            manager.showSoftInput(view, InputMethodManager.SHOW_IMPLICIT);
        }
    }

    /**
     * Chosen over the Context overload whenever the argument's static type is Activity; it also
     * tolerates a null manager or a view without a window token.
     */
    public static void hideSoftKeyboard(Activity activity) {
        InputMethodManager inputManger = (InputMethodManager) activity
                .getSystemService(Context.INPUT_METHOD_SERVICE);
        View view = activity.getCurrentFocus();
        if (view != null && inputManger != null) {
            IBinder token = view.getWindowToken();
            if (token != null) {
                inputManger.hideSoftInputFromWindow(token,
                        InputMethodManager.HIDE_NOT_ALWAYS);
            }
        }
    }

    /**
     * True as soon as any reported network is connected or connecting; a null manager, a null
     * array or any Throwable gives false.
     */
    public static boolean isNetworkAvailable(Context context) {
        try {
            ConnectivityManager connectivity = (ConnectivityManager) context
                    .getSystemService(Context.CONNECTIVITY_SERVICE);
            if (connectivity == null) {
                return false;
            } else {
                NetworkInfo[] info = connectivity.getAllNetworkInfo();
                if (info == null) {
                    return false;
                }
                for (int i = 0; i < info.length; i++) {
                    if (info[i].isConnectedOrConnecting()) {
                        return true;
                    }
                }
            }
        } catch (Throwable e) {
            return false;
        }
        return false;
    }

    /**
     * Looks only at the Wi-Fi network type, so a connection on mobile data alone returns false.
     */
    public static boolean isWifiConnected(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        if (manager == null) {
            return false;
        }
        NetworkInfo netInfo = manager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
        if (netInfo != null && netInfo.isConnectedOrConnecting()) {
            return true;
        }
        return false;
    }

    /**
     * Only a density of exactly 160 dpi counts; the context must be an Activity.
     */
    public static boolean isMdpi(Context context) {
        DisplayMetrics dm = new DisplayMetrics();
        ((Activity) context).getWindowManager().getDefaultDisplay().getMetrics(dm);
        LoginLog.logInfo("LoginModuleUtils", "MDpi = " + dm.densityDpi);
        if (dm.densityDpi == 160) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Returns the availability result unchanged; the toast is a side effect shown only when
     * offline, and a failure to show it is logged, not thrown.
     */
    public static boolean checkNetworkAndToast(Context context, String toastMessage,
                                               String logMessage) {
        boolean flag = CryptoUtils.isNetworkAvailable(context);
        if (!flag) {
            try {
                ToastUtil.showToastWithGravity(context, toastMessage, Toast.LENGTH_SHORT,
                        Gravity.BOTTOM);
            } catch (Exception e) {
                LoginLog.logErrorWithThrowable("LoginModuleUtils", "", e);
            }
        }
        return flag;
    }

    /**
     * Codes 1–4 always toast, code 5 toasts only when force is true, and every other code shows
     * nothing.
     */
    public static void showToastForCode(Context context, int code, String msg, boolean force) {
        switch (code) {
            case 1:
            case 2:
            case 3:
            case 4:
                ToastUtil
                        .showToastWithGravity(context, msg, Toast.LENGTH_SHORT, Gravity.BOTTOM);
                break;
            case 5:
                if (force) {
                    ToastUtil.showToastWithGravity(context, msg, Toast.LENGTH_SHORT,
                            Gravity.BOTTOM);
                }
                break;
            default:
                break;
        }
    }


    /**
     * 获取8为唯一ID
     *
     * @return 8位唯一ID
     */
    public static String randomShortId() {
        // Normally the first 8 of 32 hex characters. On the fallback path it is the first 8 digits
        // of the millisecond time instead. Either way, getBytes yields 8 bytes, the key length
        // encryptDes needs.
        String uuid = generateRandomHex();
        return uuid.substring(0, 8);
    }


    /**
     * 生成128bit的16进制随机字串，失败时返回当前时间毫秒数
     */
    public static String generateRandomHex() {
        try {
            // 16 random bytes give 128 bits, which bytesToHex turns into 32 uppercase hex
            // characters.
            SecureRandom sr = SecureRandom.getInstance("SHA1PRNG");
            byte[] bkey = new byte[16];
            sr.nextBytes(bkey);
            return bytesToHex(bkey);
        } catch (Throwable t) {
            // do nothing
        }
        // The fallback is decimal digits only and about 13 characters long, not 32.
        return Long.toString(System.currentTimeMillis());
    }

    public static String generateUuid() {
        return UUID.randomUUID().toString();
    }

    /**
     * Matched by exact, case-sensitive equality in isWeakPassword, so "Password" and "password"
     * are both listed but "PASSWORD" is not weak.
     */
    private static final String WEAK_PASSWORDS[] = new String[]{"asdasd", "asdfgh", "asdfghjkl",
            "Iloveyou", "qwerty", "Password", "Passwd", "Woaini", "Wodemima",
            "Woaiwojia", "zxcvbn", "tamade", "nimade", "123abc", "0123456",
            "0123456789", "100200", "102030", "121212", "111222", "115415",
            "123000", "123123", "123789", "12301230", "123321", "123456", "1234560",
            "123465", "1234567", "12345678", "123456789", "1234567890", "123123123",
            "1314520", "1314521", "147258369", "147852369", "159357", "168168",
            "201314", "211314", "321321", "456456", "4655321", "521521", "5201314",
            "520520", "741852", "741852963", "7758258", "7758521", "654321",
            "852963", "987654", "963852741", "000000", "111111", "11111111",
            "112233", "666666", "888888", "abcdef", "abcabc", "abc123",
            "a1b2c3", "aaa111", "123qwe", "qweasd", "admin", "password",
            "p@ssword", "passwd", "iloveyou", "1qaz2wsx", "qwertyuiop",
            "qq123456", "1q2w3e4r", "123456abc", "abc123456", "qazwsxedc",
            "1q2w3e4r5t"};

    public final static String SPECIAL_CHARS[] = new String[]{"-", " ", "~", "!", "@", "#", "$",
            "%", "^", "&", "*", "(", ")", "+", "="};

    /**
     * 组建签名所需要的签名字串
     */
    public static String buildSignString(List<Param> paramlist) {
        // Each entry is name and value glued together with no separator, or the name alone when
        // the value is empty.
        List<String> pairlist = new ArrayList<String>();
        for (Param p : paramlist) {
            pairlist.add(p.toString());
        }
        // Sorts the joined strings, not the names. For example (b,"2"), (a,"1") and (c,"") become
        // "a1","b2","c" and then "a1b2c" before hashing. The order of the input list therefore has
        // no effect on the sign.
        Collections.sort(pairlist);

        StringBuilder sb = new StringBuilder();
        for (String pair : pairlist) {
            sb.append(pair);
        }
        return HashUtil.hash(sb.toString());
    }

    /**
     * 将参数拼接后DES加密并返回对应的字节数组
     *
     * @param paramlist 需要加密的参数集合
     * @param key       DES加密的密钥(必须是8byte)
     * @return 加密后的数组
     */
    public static byte[] encodeParamsDes(List<Param> paramlist, String key) {
        // Builds name=value pairs joined by "&" in list order, with no URL encoding. A null value
        // is appended as the text "null" by string concatenation.
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < paramlist.size(); i++) {
            Param param = paramlist.get(i);
            sb.append(param.getName() + "=" + param.getValue());
            if (i != paramlist.size() - 1) {
                sb.append("&");
            }
        }
        byte[] input = sb.toString().getBytes();
        // The key string's default-charset bytes are used, so only a key that encodes to exactly 8
        // bytes gets past cipher setup.
        return encryptDes(input, key.getBytes());
    }

    /**
     * DES加密并返回对应的字节数组
     */
    public static byte[] encryptDes(byte[] input, byte[] key) {
        // Empty or null input returns null, not a single padding block.
        if (input == null || input.length <= 0) {
            return null;
        }
        byte[] result = null;
        try {
            // 加密和解密必须用相同的初始化向量
            IvParameterSpec iv = new IvParameterSpec(key);
            // The key bytes serve as both the DES key and the CBC IV. DES needs an 8-byte IV, so
            // any other key length throws here, and the catch below returns null.
            SecretKeySpec keySpec = new SecretKeySpec(key, "DES");
            // PKCS5 padding rounds the output up to the next multiple of 8, so 13 input bytes give
            // 16 and 16 give 24.
            Cipher cipher = Cipher.getInstance("DES/CBC/PKCS5Padding");
            cipher.init(Cipher.ENCRYPT_MODE, keySpec, iv);
            result = cipher.doFinal(input);
            return result;
        } catch (Throwable e) {
            e.printStackTrace();
            LoginLog.logErrorWithThrowable("LoginModuleUtils", "encryptDES error: ", e);
            return null;
        }
    }

    /**
     * DES解密并返回对应的字节数组
     */
    public static byte[] decryptDes(byte[] input, byte[] key) {
        // Mirror of encryptDes: same key-as-IV rule and same 8-byte key requirement.
        if (input == null || input.length <= 0) {
            return null;
        }
        byte[] result = null;
        try {
            // 加密和解密必须用相同的初始化向量
            IvParameterSpec iv = new IvParameterSpec(key);
            SecretKeySpec keySpec = new SecretKeySpec(key, "DES");
            Cipher cipher = Cipher.getInstance("DES/CBC/PKCS5Padding");
            cipher.init(Cipher.DECRYPT_MODE, keySpec, iv);
            result = cipher.doFinal(input);
            return result;
        } catch (Throwable e) {
        }
        // A wrong key, bad padding or a bad key length all land here silently as null, so callers
        // must treat null as "could not decrypt".
        return null;
    }

    /**
     * 获取服务器请求的数据
     *
     * @param publickey 经RSA加密后作为rkey发送、并用于DES加密的密钥
     * @param paramlist 请求的参数集合
     * @return 请求的参数，已经使用url编码
     */
    public static String buildRequestQuery(String url, List<Param> paramlist, List<Param> signParams, List<Param> otherParams, String publickey) {
        // The result is the signed URL, then "&signid=" and the URL-encoded signid. An empty
        // signid gives a bare "signid=".
        StringBuilder sb = new StringBuilder();
        List<Param> values = buildSignedParams(url, paramlist, signParams, otherParams, publickey);
        // buildSignedParams always returns exactly two entries, url then signid; the size check
        // only guards the indexing.
        if (values != null && values.size() == 2) {
            sb.append(values.get(0).getValue());
            sb.append("&");
            if (TextUtils.isEmpty(values.get(1).getValue())) {
                sb.append(values.get(1).getName() + "=");
            } else
                sb.append(values.get(1).getName() + "=" + URLEncoder.encode(values.get(1).getValue()));
        }
        return sb.toString();
    }

    /**
     * 获取服务器请求的签名后的数据，用于Https提交给服务器
     *
     * @param publickey 经RSA加密后作为rkey发送、并用于DES加密的密钥
     * @param paramlist 请求的参数集合
     * @return List 签名后的结果
     */
    public static List<Param> buildSignedParams(String url, List<Param> paramlist, List<Param> signParams, List<Param> otherParams, String publickey) {
        List<Param> values = new ArrayList<Param>();
        // The DES key's bytes go through RsaEncryptor.encryptWithRsa and are then Base64-encoded.
        // This is how the receiver obtains the key used for signid.
        byte[] rkeybyte = RsaEncryptor.encryptWithRsa(publickey.getBytes());
        String rkey = new String(Base64Utils.encode(rkeybyte, 0));

        // Appends to the caller's list, so that list must be mutable and keeps the rkey entry
        // after the call. Appending before signing puts rkey in both the sign and the URL.
        paramlist.add(new Param("rkey", rkey));

        String sign = null;
        // signParams take part in the hash but are never written into the URL; otherParams are the
        // reverse, going only into the encrypted signid.
        if (signParams != null && !signParams.isEmpty()) {
            List<Param> temp = new ArrayList<Param>();
            temp.addAll(paramlist);
            temp.addAll(signParams);
            sign = buildSignString(temp);
        } else {
            sign = buildSignString(paramlist);
        }

        List<Param> inputlist = new ArrayList<Param>();
        inputlist.add(new CryptoUtils.Param("sign", sign));
        if (otherParams != null && !otherParams.isEmpty()) {
            inputlist.addAll(otherParams);
        }
        // The plaintext is "sign=<hash>" followed by "&name=value" for each otherParam, encrypted
        // with the same key that was sent as rkey.
        byte[] signinfo = CryptoUtils.encodeParamsDes(inputlist, publickey);
        String signid = new String(Base64Utils.encode(signinfo, 0));

        StringBuilder sb = new StringBuilder();
        sb.append(url);
        for (int i = 0, size = paramlist.size(); i < size; i++) {
            if (TextUtils.isEmpty(paramlist.get(i).getValue()))
                sb.append(paramlist.get(i).getName() + "=");
            else
                sb.append(paramlist.get(i).getName() + "=" + URLEncoder.encode(paramlist.get(i).getValue()));
            if (i != size - 1) {
                sb.append("&");
            }
        }
        values.add(new Param("url", sb.toString()));
        values.add(new Param("signid", signid));
        return values;
    }


    /**
     * Immutable name/value pair; its toString feeds the signing order in buildSignString rather
     * than any display.
     */
    public static class Param {
        public Param(String name, String value) {
            super();
            this.name = name;
            this.value = value;
        }

        private String name;
        private String value;

        public String getName() {
            return name;
        }

        public String getValue() {
            return value;
        }

        @Override
        public String toString() {
            // An empty or null value contributes only the name, so ("a","") and ("a",null) sign
            // identically.
            return TextUtils.isEmpty(value) ? name : name + value;
        }
    }

    /**
     * Returns the last 11 digits when they form a valid mobile number, or null otherwise.
     */
    public static String normalizePhoneNumber(String phone) {
        if (phone == null)
            return null;
        phone = phone.trim();
        // Non-digits are dropped while scanning from the end; inserting at the front keeps the
        // original order. For example "+86 139 1234 5678" becomes "8613912345678".
        if (!isDigits(phone)) {
            StringBuilder sb = new StringBuilder();
            int index = phone.length();
            while (--index >= 0) {
                char ch = phone.charAt(index);
                if (Character.isDigit(ch))
                    sb.insert(0, ch);
            }
            phone = sb.toString();
        }
        // Fewer than 11 digits can never match, so this also stops substring from receiving a
        // negative index.
        if (phone.length() < 11)
            return null;
        // Keeping only the tail drops a country prefix: "8613912345678" becomes "13912345678",
        // which matches.
        String target = phone.substring(phone.length() - 11);
        // A 1, then a digit 2–9, then nine more digits; with matches() the whole 11 characters
        // must fit.
        Pattern pattern = Pattern.compile("1[2-9][0-9]{9}$");
        Matcher matcher = pattern.matcher(target);
        if (matcher.matches())
            return target;
        else
            return null;
    }

    /**
     * 通过错误码和错误信息，生成一个错误信息的JSON数据
     *
     * @param errno  错误码
     * @param errmsg 错误信息
     * @return JSON数据
     */
    public static String buildErrorJson(int errno, String errmsg) {
        // Produces {"errno":…,"errmsg":…}; null is returned only if building the JSON throws.
        JSONObject error = null;
        try {
            error = new JSONObject();
            error.put("errno", errno);
            error.put("errmsg", errmsg);
            return error.toString();
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * 对返回的Base64格式解码后用DES解密，然后再转成String
     */
    public static String decryptResponse(String responseStr, String key) {
        try {
            // Expects Base64 of DES ciphertext made with the same key string.
            byte[] resBin = Base64Utils.decode(responseStr, 0);
            // If decryptDes returns null, building the String throws NullPointerException, which
            // sends control to the fallback below.
            responseStr = new String(CryptoUtils.decryptDes(resBin, key.getBytes()), "UTF-8");
        } catch (Exception _e) {
            // The assignment above never completed, so responseStr is still the raw reply. Plain
            // JSON is re-serialized, and anything else is returned as received.
            try {
                responseStr = new JSONObject(responseStr).toString();
            } catch (Exception _ee) {
            }
        }
        return responseStr;
    }

    /**
     * 判断字符串是否全部是数字
     */
    public static boolean isDigits(String target) {
        // The star allows zero digits, so an empty string counts as all digits; a null argument
        // throws.
        Pattern pattern = Pattern.compile("[0-9]*");
        Matcher matcher = pattern.matcher(target);
        return matcher.matches();
    }

    /**
     * 获取本机号码
     */
    public static String getPhoneNumber(Context context) {
        TelephonyManager telmgr = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        // getLine1Number may give null or a formatted number; normalizePhoneNumber copes with
        // both. A SecurityException from a missing permission is not caught.
        String targePhone = telmgr.getLine1Number();
        return CryptoUtils.normalizePhoneNumber(targePhone);
    }

    /**
     * 判断是否是11位的有效手机号码
     */
    public static boolean isValidPhoneNumber(String phone) {
        if (TextUtils.isEmpty(phone)) {
            return false;
        } else {
            // For example "13912345678" passes, while "11012345678" fails on the second digit and
            // any length other than 11 fails.
            Pattern pattern = Pattern.compile("1[2-9][0-9]{9}$");
            Matcher matcher = pattern.matcher(phone);
            return matcher.matches();
        }
    }

    /**
     * 是否是弱密码
     */
    public static boolean isWeakPassword(String passWord) {
        // A null password never equals a list entry, so it returns false.
        for (String pwd : WEAK_PASSWORDS) {
            if (pwd.equals(passWord)) {
                return true;
            }
        }
        return false;
    }

    /**
     * The click span and the styling spans take separate ranges, so the underlined, coloured text
     * need not be the same span of characters as the clickable one.
     */
    public static void setLinkText(TextView tv, SpannableString spanStr, LinkClickSpan span, int textStart, int textEnd,
                                   int linkStart, int linkEnd) {
        if (spanStr == null || span == null) {
            return;
        }
        // Exclusive-exclusive spans do not grow when text is typed at either edge.
        spanStr.setSpan(span, linkStart, linkEnd, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        // 超链接样式设置
        UnderlineSpan underlineSpan = new UnderlineSpan();
        spanStr.setSpan(underlineSpan, textStart, textEnd, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        ForegroundColorSpan foregroundColorSpan = new ForegroundColorSpan(
                Color.parseColor("#168fff"));
        spanStr.setSpan(foregroundColorSpan, textStart, textEnd, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        tv.setText(spanStr);

        // Without a movement method, the TextView does not deliver touches to the click span, so
        // the link would not respond.
        tv.setMovementMethod(LinkTouchMovementMethod.getInstance());
    }

    /**
     * Passes the flag straight to AppInfo.setActivityOrientation; it sets nothing else on the
     * window.
     */
    public static void setFullScreen(boolean isFullScreen, Activity activity) {
        if (isFullScreen)
            AppInfo.setActivityOrientation(true, activity);
        else
            AppInfo.setActivityOrientation(false, activity);
    }

    /**
     * The account is written to the log as well as stored through LoginAccountStore.
     */
    public static void saveLoginAccount(Context context, String account) {
        LoginLog.logInfo("LoginModuleUtils", "saveQTLoginAccount Entry account : " + account);
        LoginAccountStore.saveAccount(context, account);
    }

    /**
     * 验证是否有已登录账号
     */
    public static boolean hasSavedAccount(Context context, String account) {
        return LoginAccountStore.containsAccount(context, account);
    }

    /**
     * Only SIM_STATE_READY counts; absent, locked or unknown states all return false.
     */
    public static boolean hasSimCard(Context context) {
        TelephonyManager telMgr = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        int simState = telMgr.getSimState();
        if (TelephonyManager.SIM_STATE_READY == simState) {
            LoginLog.logInfo("LoginModuleUtils", "simState = " + simState);
            return true;
        }
        return false;
    }

    public static String getPluginId() {
        return PluginInfo.id;
    }

    public static String getPluginVersion() {
        return String.valueOf(PluginInfo.version);
    }

    /**
     * Plain cast, so it throws ClassCastException when the view is not a LoginModule.
     */
    public static LoginModule toModule(MultiScreenView multiScreenView) {
        return (LoginModule) multiScreenView;
    }

    /**
     * Returns the Base64 ciphertext, or "" when any step throws, including a null input or key.
     */
    public static String encryptDesToBase64(String input, String key) {
        String value = "";
        try {
            byte[] bytes = encryptDes(input.getBytes(), key.getBytes());
            value = new String(Base64Utils.encode(bytes, 0));
        } catch (Throwable e) {
            LoginLog.logErrorWithThrowable("LoginModuleUtils", "", e);
        }
        return value;
    }

    /**
     * When decryption gives null, new String throws inside the try, so a wrong key yields ""
     * rather than an exception. The result uses the platform default charset.
     */
    public static String decryptDesFromBase64(String input, String key) {
        String value = "";
        try {
            byte[] bytes = Base64Utils.decode(input.getBytes(), 0);
            byte[] dec = decryptDes(bytes, key.getBytes());
            value = new String(dec);
        } catch (Throwable e) {
        }
        return value;
    }

    /**
     * Falls back in order: telephony device ID, then the Wi-Fi MAC address, then the literal
     * "default". The result is therefore never null or empty.
     */
    public static String getDeviceId(Context context) {
        String deviceId = null;
        // A SecurityException or any other exception from the telephony lookup is swallowed,
        // moving on to the MAC fallback.
        try {
            TelephonyManager phoneMgr = (TelephonyManager) context
                    .getSystemService(Context.TELEPHONY_SERVICE);
            if (phoneMgr != null) {
                deviceId = phoneMgr.getDeviceId();
            }
        } catch (Exception e) {
        }
        if (TextUtils.isEmpty(deviceId)) {
            deviceId = getMacAddress(context);
        }
        if (TextUtils.isEmpty(deviceId)) {
            deviceId = "default";
        }
        return deviceId;
    }

    /**
     * Returns null when Wi-Fi info is missing or any exception occurs.
     */
    public static String getMacAddress(Context context) {
        String macAddress = null;
        try {
            WifiManager wifiMgr = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
            WifiInfo info = wifiMgr.getConnectionInfo();
            if (info != null) {
                macAddress = info.getMacAddress();
            }
        } catch (Exception e) {
        }
        return macAddress;
    }


    public static void invokeSdkActivity(Context context, Intent intent, IDispatcherCallback callback) {
        LoginLog.logInfo("LoginModuleUtils", "invokeSdkActivityInterface Entry!");
        try {
            int fcode = intent.getIntExtra("function_code", 0);
            LoginLog.logInfo("LoginModuleUtils", "invokeSdkActivityInterface fcode = ", fcode);
            if (callback != null) {
                // The callback object cannot travel in an Intent, so it is registered and only its
                // numeric id is passed as callback_id.
                long callbackId = CallbackRegistry.register(callback);
                intent.putExtra("callback_id", callbackId);
            }
            // 非Activity实例 调用，需要添加新任务栈标识
            if (!(context instanceof Activity)) {
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            }
            // The target is resolved in the caller's own package; an exception from startActivity
            // is logged, not rethrown.
            intent.setClassName(context, "com.qihoo.gamecenter.sdk.activity.ContainerActivity");
            context.startActivity(intent);
        } catch (Exception e) {
            LoginLog.logErrorWithThrowable("LoginModuleUtils", "invokeSdkActivityInterface error!", e);
        }
    }

    /**
     * Fixed extras select the container's web page function and hide its bottom bar; the URL is
     * passed through unchanged.
     */
    public static void openWebUrl(Context context, String url) {
        Intent intent = new Intent();
        intent.putExtra("function_code", 2049);
        intent.putExtra("hide_bottom_bar", true);
        intent.putExtra("page_url", url);
        intent.putExtra("is_in_sdk_call", true);
        try {
            intent.setClassName(context, "com.qihoo.gamecenter.sdk.activity.ContainerActivity");
            if (!(context instanceof Activity)) {
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            }
            context.startActivity(intent);
        } catch (Throwable throwable) {
            throwable.printStackTrace();
            LoginLog.logInfoWithThrowable("LoginModuleUtils", "openWebUrl error: ",
                    throwable);
        }
    }

    /**
     * The argument f only tags log lines. The reply is DES-decrypted with key k before its errno
     * is read.
     */
    public static ServerResult checkRelationshipResult(String f, Context context, String res, String k, String url) {
        LoginLog.logInfo("LoginModuleUtils_" + f, "checkRelationshipServerResult res = ", res);
        ServerResult result = new ServerResult();
        result.rawResponse = res;
        try {
            String decoded = CryptoUtils.decryptResponse(res, k);
            result.content = decoded;
            LoginLog.logInfo("LoginModuleUtils_" + f, "decoded = ", result.content);
            // If the decoded text is not JSON, this throws. errno then keeps whatever ServerResult
            // starts with, and a stat is sent unless that value is 0.
            result.json = new JSONObject(result.content);
            // A reply without errno gets -1, which counts as an error below.
            result.errno = result.json.optInt("errno", -1);
        } catch (Exception e) {
            LoginLog.logInfo("LoginModuleUtils_" + f, "checkRelationshipServerResult Exception! ", e.getLocalizedMessage());
            LoginLog.logErrorWithThrowable("LoginModuleUtils", "", e);
        }
        // Any nonzero errno, whether from the server or the -1 default, is reported through
        // LoginStatUtils before returning.
        if (result.errno != 0) {
            LoginStatUtils.sendApiErrorStat(context, String.valueOf(result.errno), url, result.getErrorMessage(), false);
        }
        return result;
    }


    /**
     * Unlike checkRelationshipResult, the reply is treated as plain JSON with no decryption.
     */
    public static ServerResult checkUserCenterResult(String f, Context context, String res, String url) {
        LoginLog.logInfo("LoginModuleUtils_" + f, "checkUserCenterServerResult res = ", res, " url = ", url);
        ServerResult result = new ServerResult();
        result.rawResponse = res;
        result.content = res;
        try {
            result.json = new JSONObject(result.content);
            result.errno = result.json.optInt("errno", -1);
            // Falls back to content.errno. For example {"content":{"errno":0}} gives 0, so no stat
            // is sent. If content is missing, getJSONObject throws after errno was already set to
            // -1.
            if (-1 == result.errno) {
                result.errno = result.json.getJSONObject("content").optInt("errno", -1);
            }
        } catch (Exception e) {
            LoginLog.logInfo("LoginModuleUtils_" + f, "checkUserCenterServerResult Exception! ", e.getLocalizedMessage());
            LoginLog.logErrorWithThrowable("LoginModuleUtils", "", e);
        }

        if (result.errno != 0) {
            LoginStatUtils.sendApiErrorStat(context, String.valueOf(result.errno), url, result.getErrorMessage(), false);
        }
        return result;

    }

    /**
     * The context must be an Activity, because the first use of getScale computes the factor from
     * its window metrics.
     */
    public static float scaleDimension(Context ctx, float dimension) {
        float scale = getScale((Activity) ctx);
        return dimension * scale;
    }

    /**
     * Width in dp picks a target factor, which is divided by the screen density only when it
     * exceeds that density. For example 360×640 dp at density 3.0 gives a factor of 1.0. A
     * landscape 1280×800 dp screen at density 1.0 reduces 1280 to 853, which gives 2.25.
     */
    public static void updateScale(Activity context) {
        int[] wh = getScreenSizeDp(context);
        int w = wh[0];
        int h = wh[1];
        if (w > h) {
            // 屏幕的横屏时宽度会变大，这会影响后面的判断，除以一个系数来进行抑制。
            w = (w * 2) / 3;
        }
        float scaleW = 1.0f;
        // Buckets on dp width: below 480 gives 1.0, below 600 gives 1.5, below 720 gives 1.875,
        // and anything wider gives 2.25.
        if (w < 480) {
            scaleW = 1.0f;
        } else if (w < 600) {
            scaleW = 1.5f;
        } else if (w < 720) {
            scaleW = 1.875f;
        } else {
            scaleW = 1.5f * 1.5f;
        }
        float density = context.getResources().getDisplayMetrics().density;
        float scale = 1.0f;
        // Densities below 1.0, or targets no larger than the density, leave the factor at 1.0, so
        // the stored value is never below 1.0.
        if (density >= 1.0f) {
            if (scaleW > density)
                scale = scaleW / density;
        }
        LoginLog.logInfo("LoginModuleUtils", "getScale --> scale = " + scale + ", density = " + density + ", w = " + w
                + ", h = " + h);
        // Replaces the shared cache that getScale and scaleDimension read.
        CryptoUtils.scale = scale;
    }

    /**
     * Computes only on first use; afterwards the cached value is returned even after rotation,
     * unless updateScale is called again.
     */
    public static float getScale(Activity context) {
        if (scale <= 0.0f) {
            updateScale(context);
        }
        return scale;
    }

    public static int[] getScreenSizeDp(Activity context) {
        DisplayMetrics dm = new DisplayMetrics();
        context.getWindowManager().getDefaultDisplay().getMetrics(dm);
        int w = dm.widthPixels;
        int h = dm.heightPixels;
        float density = dm.density;
        // Pixels are divided by density and truncated to whole dp, for example 1080 / 3.0 giving
        // 360.
        int wdp = (int) (w / density);
        int hdp = (int) (h / density);
        return new int[]{wdp, hdp};
    }

    private static Random random = new Random(System.currentTimeMillis());

    public static String generateRandomPhoneDigits() {
        // The 32 hex characters parse as a non-negative number of up to 39 decimal digits, and
        // only the leading 10 are kept. The millisecond fallback is also valid hex, so parsing
        // does not fail.
        String id = new BigInteger(generateRandomHex(), 16).toString();
        if (id != null && id.length() > 10) {
            id = id.substring(0, 10);
        }

        if (id == null) {
            id = ((random.nextLong() % 10000000000L) + 10000000000L) % 10000000000L + "";
        }

        // 循环条件每次按当前长度重新计算
        for (int i = 0; i < 10 - id.length(); i++) {
            id = "0" + id;
        }

        return id;
    }

    /**
     * Returns AppInfo.getHostIp of the argument; no encoding happens in this method.
     */
    public static String encodeString(String hostIp) {
        return AppInfo.getHostIp(hostIp);
    }

    /**
     * The keyboard is hidden before the network check, so it closes even when the page cannot
     * open.
     */
    public static void openUserExperiencePlan(Activity activity, boolean isHorizontal) {
        CryptoUtils.hideSoftKeyboard(activity);
        if (!CryptoUtils.isNetworkAvailable(activity)) {
            ToastUtil.showToast(activity, ErrorStrings.getString(ErrorStrings.ErrorKey.network_not_connected));
            return;
        }
        try {
            // Loading the class by name means a missing container class raises
            // ClassNotFoundException, which is logged instead of starting anything.
            Class<?> target = Class.forName("com.qihoo.gamecenter.sdk.activity.ContainerActivity");
            if (null != target) {
                Intent intent = new Intent();
                intent.putExtra("function_code", 263);
                intent.putExtra("WEBVIEW_LAYER_EXTRA_TITLE", "Acme用户体验改进计划");
                intent.putExtra("WEBVIEW_LAYER_EXTRA_URL", "http://mgame.example/htmlpage/ue_plan.html");
                intent.putExtra("WEBVIEW_LAYER_EXTRA_LOAD_URLDATA", false);
                intent.putExtra("screen_orientation", isHorizontal);
                intent.putExtra("is_in_sdk_call", true);
                // The component uses the activity's own package name, so the container must be
                // declared in the host app.
                intent.setClassName(activity.getPackageName(), target.getName());
                activity.startActivity(intent);
            }
        } catch (Exception e) {
            LoginLog.logErrorWithThrowable("LoginModuleUtils", "", e);
        }
    }

    /**
     * Same flow as openUserExperiencePlan; only the title and page URL extras differ.
     */
    public static void openProductAgreement(Activity activity, boolean isHorizontal) {
        CryptoUtils.hideSoftKeyboard(activity);
        if (!CryptoUtils.isNetworkAvailable(activity)) {
            ToastUtil.showToast(activity, ErrorStrings.getString(ErrorStrings.ErrorKey.network_not_connected));
            return;
        }
        try {
            Class<?> target = Class.forName("com.qihoo.gamecenter.sdk.activity.ContainerActivity");
            if (null != target) {
                Intent intent = new Intent();
                intent.putExtra("function_code", 263);
                intent.putExtra("WEBVIEW_LAYER_EXTRA_TITLE", "产品许可协议");
                intent.putExtra("WEBVIEW_LAYER_EXTRA_URL", "http://mgame.example/htmlpage/prod_use_agreement.html");
                intent.putExtra("WEBVIEW_LAYER_EXTRA_LOAD_URLDATA", false);
                intent.putExtra("screen_orientation", isHorizontal);
                intent.putExtra("is_in_sdk_call", true);
                intent.setClassName(activity.getPackageName(), target.getName());
                activity.startActivity(intent);
            }
        } catch (Exception e) {
            LoginLog.logErrorWithThrowable("LoginModuleUtils", "", e);
        }
    }

    /**
     * <p> 使用token自动重新登陆</p>
     *
     * @return 重新登陆成功返回true；否则返回false
     */
    public static boolean reloginWithToken(Context context) {
        // Each step below must succeed in order: cookie, stored account, auth URL, then server
        // reply. An early false leaves the cookie and database untouched.
        String qt = LoginCookieUtils.getCookieString();
        if (TextUtils.isEmpty(qt)) {
            return false;
        }
        UserTokenDbHelper dbHelper = UserTokenDbHelper.getInstance(context);
        String account = dbHelper.getAccountByQt(qt);
        if (TextUtils.isEmpty(account)) {
            return false;
        }
        String authurl = LoginUrls.getAuthUrl(context, null, null);
        LoginLog.logInfo("LoginModuleUtils", "relogin auth url: ", authurl);
        if (TextUtils.isEmpty(authurl)) {
            return false;
        }
        try {
            // Any exception from the request or from JSON parsing is logged and ends in false.
            String res = HttpServerAgentWrap.requestUrlWithIntFlag(context, authurl, 3, false);
            LoginLog.logInfo("LoginModuleUtils", "relogin auth res received");
            JSONObject authResJson = new JSONObject(res);
            String uid = authResJson.optString("access_token", "");
            if (TextUtils.isEmpty(uid)) {
                return false;
            }
            // The access_token value is stored as the uid, first in the cookie helper and then
            // against the account in the token database.
            LoginCookieUtils.setStoredUid(uid);
            dbHelper.updateTokenByAccount(account, uid);
            return true;
        } catch (Throwable t) {
            LoginLog.logError("LoginModuleUtils", t.getLocalizedMessage());
        }
        return false;
    }

    /**
     * SDK关闭cursor
     */
    public static void closeCursor(Cursor cursor) {
        // Skips cursors that are null or already closed; a close failure is printed, not thrown.
        if ((cursor != null) && !cursor.isClosed()) {
            try {
                cursor.close();
            } catch (Throwable t) {
                t.printStackTrace();
            }
        }
    }

    /**
     * SDK关闭数据库
     */
    public static void closeDatabase(SQLiteDatabase database) {
        // A close failure is only printed, so callers never see an exception from here.
        if (database == null) {
            return;
        }
        try {
            database.close();
        } catch (Throwable t) {
            t.printStackTrace();
        }
    }


    /**
     * 获得指定包名的已安装应用信息
     */
    public static PackageInfo getPackageInfoSafe(Context context, String pkgName) {
        try {
            PackageManager pm = context.getPackageManager();
            // Flags 0 request only basic package info; a package that is not installed throws and
            // gives null.
            return pm.getPackageInfo(pkgName, 0);
        } catch (Throwable tr) {
            LoginLog.logInfo("LoginModuleUtils", "get pkg info error!", " pkg: ",
                    pkgName, " error: ", tr);
            return null;
        }
    }

    /**
     * 判断是否设置了选项标识flag，如果设置了该选项，返回true，没有设置返回false
     */
    public static boolean hasFlag(int flags, int targetFlag) {
        // Every bit of targetFlag must be set. For example flags 0b0110 with target 0b0100 gives
        // true, and with target 0b1100 gives false; a target of 0 is always true.
        return (flags & targetFlag) == targetFlag;
    }

    /**
     * 清除选项flag值
     */
    public static int clearFlag(int flags, int targetFlag) {
        // Clears only the bits of targetFlag, for example 0b0110 with 0b0010 gives 0b0100.
        return flags & (~targetFlag);
    }

    public static void close(Cursor cursor) {
        closeCursor(cursor);
    }

    public static void close(SQLiteDatabase database) {
        closeDatabase(database);
    }

    public static String encrypt(String input, String key) {
        return encryptDesToBase64(input, key);
    }

    /**
     * Decrypts with decryptResponse, so non-encrypted JSON is passed through as described there.
     */
    public static String decrypt(String input, String key) {
        return decryptResponse(input, key);
    }

    /**
     * Despite its name, this decrypts, exactly as decrypt does.
     */
    public static String encryptResult(String response, String key) {
        return decryptResponse(response, key);
    }

    /**
     * Each nonce method returns a fresh 36-character random UUID string.
     */
    public static String generateNonce() {
        return generateUuid();
    }

    public static String createNonce() {
        return generateUuid();
    }

    public static String getNonce() {
        return generateUuid();
    }

    /**
     * The 8-character result encodes to the 8 bytes that encryptDes requires.
     */
    public static String generateDesKey() {
        return randomShortId();
    }

    public static String createDesKey() {
        return randomShortId();
    }

    public static String buildSignedUrl(String url, List<Param> paramlist, List<Param> signParams, List<Param> otherParams, String key) {
        return buildRequestQuery(url, paramlist, signParams, otherParams, key);
    }

    public static String buildUrl(String url, List<Param> paramlist, List<Param> signParams, List<Param> otherParams, String key) {
        return buildRequestQuery(url, paramlist, signParams, otherParams, key);
    }

    public static void setScreenOrientation(boolean isFullScreen, Activity activity) {
        setFullScreen(isFullScreen, activity);
    }

    public static void startWithCallback(Context context, Intent intent, IDispatcherCallback callback) {
        invokeSdkActivity(context, intent, callback);
    }

    public static PackageInfo getPackageInfo(Context context, String pkgName) {
        return getPackageInfoSafe(context, pkgName);
    }

    /**
     * May return a MAC address or "default" instead of a telephony ID; see getDeviceId.
     */
    public static String getImei(Context context) {
        return getDeviceId(context);
    }

    public static String getMachineId(Context context) {
        return getDeviceId(context);
    }

    public static String getSdkVersion() {
        return AppInfo.getVersionName();
    }

    public static String getInsdkVersion() {
        return getPluginVersion();
    }

    /**
     * Switches orientation through setFullScreen; it does not touch any bit flags.
     */
    public static void setFlag(boolean isFullScreen, Activity activity) {
        setFullScreen(isFullScreen, activity);
    }

    /**
     * Returns the uppercase MD5 hex digest, not an encoding that can be reversed.
     */
    public static String encode(String text) {
        return md5(text);
    }

    /** A reply to an SMS code request, checked as the user centre's replies are. */
    public static SmsResponse parseSmsResponse(String f, Context context, String res, String url) {
        // The error stat, if any, is sent inside checkUserCenterResult; the fields are then copied
        // one by one into the SmsResponse.
        ServerResult checked = checkUserCenterResult(f, context, res, url);
        SmsResponse response = new SmsResponse();
        response.rawResponse = checked.rawResponse;
        response.content = checked.content;
        response.json = checked.json;
        response.errno = checked.errno;
        return response;
    }
}
