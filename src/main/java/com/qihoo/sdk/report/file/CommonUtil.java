/*
 * Gathers static helpers for the reporting SDK: device and app facts (network type, identifiers,
 * versions, location, memory, traffic), gzip plus Base64 string packing, HTTP connection setup,
 * stack inspection, and logging. Many lookups catch every Throwable and return a fallback such as
 * "", 0, -1 or null instead of throwing, so callers must treat those values as "unknown". A few
 * results are kept in static fields (app key, channel, uid, log file path) and filled on first
 * successful use. The network helpers chain getRawNetworkType into toNetworkCategory, and that
 * category picks the upload threshold. Logging goes through logException and logError, which also
 * append to a file under the cache directory only when logging is enabled.
 */
package com.qihoo.sdk.report.file;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ActivityManager;
import android.app.Service;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.TrafficStats;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Looper;
import android.provider.Settings;
import android.support.v4.content.ContextCompat;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;

import com.qihoo.sdk.report.QHConfig;
import com.qihoo.sdk.report.QHStatAgent;
import com.qihoo.sdk.report.location.LocationInfo;
import com.qihoo.sdk.report.policy.PolicyMr;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.PrintStream;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.io.UnsupportedEncodingException;
import java.lang.reflect.Method;
import java.net.HttpURLConnection;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

@SuppressLint("SimpleDateFormat")
public class CommonUtil {

    /**
     * 判断是否有权限
     */
    public static boolean hasPermission(Context context, String permName) {
        // A result of 0 is PackageManager.PERMISSION_GRANTED; any other value, including denied,
        // counts as missing.
        return context.getPackageManager().checkPermission(permName, context.getPackageName()) == 0;
    }

    /**
     * Maps a few known operator codes to a display name; null and any unlisted code are returned
     * unchanged, so callers may receive the raw code back.
     */
    public static String toOperatorName(String strCode) {
        if (strCode != null) {
            if (strCode.equalsIgnoreCase("46000") || strCode.equalsIgnoreCase("46002") || strCode.equalsIgnoreCase("46007")) {
                strCode = "中国移动";
            } else if (strCode.equalsIgnoreCase("46001")) {
                strCode = "中国联通";
            } else if (strCode.equalsIgnoreCase("46003")) {
                strCode = "中国电信";
            }
        }
        return strCode;
    }

    /**
     * Only WiFi (-101), category 2 and category 3 get their own threshold; no network (-1),
     * category 1 and unclassified (0) all fall to the default threshold.
     */
    public static long getUploadThreshold(Context context, QHStatAgent.DataUploadLevel level) {
        int network_type = getNetworkType4(context);
        // 网络分类见 toNetworkCategory
        switch (network_type) {
            case -101:
                return ReportConfig.getWifiUploadThreshold(context, level);
            case 2:
                return ReportConfig.get3GUploadThreshold(context, level);
            case 3:
                return ReportConfig.get4GUploadThreshold(context, level);
            default:
                return ReportConfig.getDefaultUploadThreshold(context, level);
        }
    }

    /**
     * Collapses the raw type into the small category set used by getUploadThreshold, e.g. raw LTE
     * becomes 3 and raw EDGE becomes 1.
     */
    public static int getNetworkType4(Context context) {
        int raw_network_type = getRawNetworkType(context);
        return toNetworkCategory(raw_network_type);
    }

    /**
     * Returns -101 for WiFi, -1 when there is no connected network, the TelephonyManager network
     * type for mobile, and 0 for other connection types or when any lookup throws.
     */
    public static int getRawNetworkType(Context context) {
        int type = 0;
        try {
            ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo info = manager.getActiveNetworkInfo();
            // A network must be both available and connected; an available but still connecting
            // network is reported as -1 here, unlike isNetworkAvailable, which needs only
            // availability.
            if (info != null && info.isAvailable() && info.isConnected()) {
                int connectionType = info.getType();

                if (connectionType == ConnectivityManager.TYPE_WIFI) {
                    // WiFi
                    type = -101;
                } else if (connectionType == ConnectivityManager.TYPE_MOBILE) {
                    TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
                    // The mobile value is the raw TelephonyManager constant, which
                    // toNetworkCategory later groups; the sentinels -101 and -1 were chosen so
                    // they cannot clash with these constants.
                    type = telephonyManager.getNetworkType();
                }
            } else {
                // 无网络
                type = -1;
            }
        } catch (Throwable e) {
            logException("CommonUtil", "", e);
        }
        return type;
    }

    /**
     * Returns null when the WiFi service or its connection info is missing, or when the lookup
     * throws.
     */
    public static String getWifiBssid(Context context) {
        try {
            WifiManager my_wifimanager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
            if (my_wifimanager == null)
                return null;
            WifiInfo my_wifiinfo = my_wifimanager.getConnectionInfo();
            if (my_wifiinfo != null)
                return my_wifiinfo.getBSSID();
        } catch (Throwable e) {
            logException("CommonUtil", "", e);
        }
        return null;
    }

    /**
     * Null or empty input yields an empty array rather than a gzip header, so decodeCompressed
     * sees zero length and returns "". The text is compressed as UTF-8 bytes.
     */
    public static byte[] gzipCompress(String string) throws Exception {
        if (string == null || string.length() == 0) return new byte[0];
        byte[] ret;
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            GZIPOutputStream gzip = new GZIPOutputStream(out);
            gzip.write(encodeUtf8(string));
            // finish() writes the gzip trailer before the bytes are taken; reading the buffer
            // before this would give a truncated stream.
            gzip.finish();
            gzip.close();
            ret = out.toByteArray();
            out.close();
            return ret;
        } catch (OutOfMemoryError e) {
            throw new Exception("OutOfMemoryError");
        } catch (InternalError e) {
            throw new Exception("InternalError");
        } catch (StackOverflowError e) {
            throw new Exception("StackOverflowError");
        }

    }

    public static byte[] gzipBase64Encode(String string) throws Exception {
        // NO_WRAP keeps the Base64 output on one line with no newline characters, which
        // decodeCompressed also expects.
        return Base64.encode(gzipCompress(string), Base64.NO_WRAP);
    }

    /**
     * Produces the text form of gzip plus Base64; the Base64 alphabet is ASCII, so reading it as
     * UTF-8 loses nothing.
     */
    public static String encodeCompressed(String string) throws Exception {
        return decodeUtf8(gzipBase64Encode(string));
    }

    /**
     * Reverses encodeCompressed: Base64 decode, then gunzip. Null, empty, or a length not
     * divisible by 4 returns "" without trying to decode, since padded Base64 always comes in
     * groups of 4 characters; e.g. a 10-byte input is rejected at once.
     */
    public static String decodeCompressed(byte[] byteData) throws Exception {
        if (byteData == null || byteData.length == 0) return "";
        if ((byteData.length % 4) > 0) {
            return "";
        }
        String decompressed = "";
        try {
            ByteArrayOutputStream bytearrayoutputstream = new ByteArrayOutputStream();
            ByteArrayInputStream bytearrayinputstream = new ByteArrayInputStream(Base64.decode(byteData, Base64.NO_WRAP));
            GZIPInputStream gunzipstream = new GZIPInputStream(bytearrayinputstream);
            byte[] buffer = new byte[256];
            int n;
            // read returns -1 at end of stream; a 0-byte read is still written harmlessly, so the
            // loop only stops on a negative count.
            while ((n = gunzipstream.read(buffer)) >= 0) {
                bytearrayoutputstream.write(buffer, 0, n);
            }

            // ByteArrayOutputStream.toString() with no argument decodes the bytes using the
            // platform default charset.
            decompressed = bytearrayoutputstream.toString();
            try {
                gunzipstream.close();
                bytearrayinputstream.close();
                bytearrayoutputstream.close();
            } catch (Exception e) {
            }
        } catch (OutOfMemoryError e) {
            throw new Exception("OutOfMemoryError");
        } catch (InternalError e) {
            throw new Exception("InternalError");
        } catch (StackOverflowError e) {
            throw new Exception("StackOverflowError");
        } catch (Throwable e) {
            if (isBitSet(ReportConfig.getConfigFlags(ReportConfig.getContext()), 2)) {
                QHStatAgent.onError(ReportConfig.getContext(), stackTraceToString(e) + "\n" + new String(byteData), "dcsdk");
            }

            logException("CommonUtil", "", e);

        }
        return decompressed;
    }

    /**
     * Returns a map with keys "up" (bytes sent) and "dn" (bytes received) for this app's uid, both
     * 0 when the uid is unknown (negative).
     */
    public static HashMap getTrafficStats(Context context) {
        HashMap<String, Long> map = new HashMap<String, Long>();
        // 上行流量
        map.put("up", 0L);
        // 下行流量
        map.put("dn", 0L);
        int uid_self = getAppUid(context);
        if (uid_self < 0) {
            map.put("up", 0L);
            map.put("dn", 0L);
        } else {
            // TrafficStats counts are cumulative per uid since boot, not per session, so a caller
            // wanting a delta must subtract an earlier snapshot.
            long dn = TrafficStats.getUidRxBytes(uid_self);
            long up = TrafficStats.getUidTxBytes(uid_self);
            map.put("up", up);
            map.put("dn", dn);
        }
        return map;
    }

    /**
     * 判断网络是否可用，需要INTERNET权限
     *
     * @return true:可用；false:不可用
     */
    public static boolean isNetworkAvailable(Context context) {
        // Uses the application context so the system service lookup does not depend on a
        // short-lived Activity or Service context.
        context = context.getApplicationContext();
        if (hasPermission(context, Manifest.permission.INTERNET)) {
            ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo activeNetInfo = connectivityManager.getActiveNetworkInfo();

            if (activeNetInfo != null && activeNetInfo.isAvailable()) {
                return true;
            } else {
                logError("CommonUtil", "Network error");
                return false;
            }
        } else {
            logError("CommonUtil", "lost----> " + Manifest.permission.INTERNET);
            return false;
        }
    }

    /**
     * Returns "" when the context, the package info, the metadata bundle, the key or its value is
     * missing, and when the lookup throws; otherwise it returns the value's toString() trimmed, so
     * numeric metadata arrives as text.
     */
    public static String getMetaData(Context context, String key) {
        if (context == null)
            return "";
        try {
            ApplicationInfo ai = context.getPackageManager().getApplicationInfo(
                    context.getPackageName(), PackageManager.GET_META_DATA);
            if (ai == null)
                return "";
            if (ai.metaData == null)
                return "";
            if (!ai.metaData.containsKey(key))
                return "";
            Object value = ai.metaData.get(key);
            if (value == null)
                return "";
            return value.toString().trim();

        } catch (Throwable e) {
            logException("CommonUtil", "Could not read " + key + " meta-data from AndroidManifest.xml.", e);
        }
        return "";
    }

    /**
     * An empty string means "not loaded yet", so if the manifest has no DC_APPKEY every call to
     * getAppKey reads the manifest again.
     */
    private static String appKey = "";

    /**
     * A value set through setAppKey wins over the manifest as long as it is non-empty; setting ""
     * makes the next call fall back to the manifest.
     */
    public static String getAppKey(Context context) {
        if (appKey.length() > 0)
            return appKey;
        appKey = getMetaData(context, "DC_APPKEY");
        return appKey;
    }

    public static void setAppKey(String appKey) {
        CommonUtil.appKey = appKey;
    }

    /**
     * Holds the manifest channel after the first read; getMetaData never returns null, so the
     * manifest is read at most once, even when the key is absent and the cached value is "".
     */
    private static String channel;

    /**
     * 获取渠道号，优先级：QHStatAgent中的渠道号>AndroidManifest.xml中配置的DC_CHANNEL
     */
    public static String getChannel(Context context) {
        // The channel from QHStatAgent is checked on every call and overrides the cached manifest
        // value whenever it is non-null.
        String tempChannel = QHStatAgent.getChannel(context);
        if (tempChannel != null) return tempChannel;
        if (channel == null) {
            channel = getMetaData(context, "DC_CHANNEL");
        }
        return channel;
    }

    public static String getContextName(Context context) {
        if (context == null)
            return "";
        String tag = context.toString();
        // Keeps the text between the last dot and the '@', e.g. "com.example.MainActivity@1a2b"
        // becomes "MainActivity"; without '@' it runs to the end of the string.
        tag = tag.substring(tag.lastIndexOf(".") + 1, tag.contains("@") ? tag.indexOf("@") : tag.length());
        return tag;
    }

    public static String getTopActivityName(Context context) {
        if (context == null) return "";
        final ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        // Without GET_TASKS the call is skipped and only the permission name is logged, giving "".
        if (hasPermission(context, Manifest.permission.GET_TASKS)) {
            // Asks for just one task, the most recent, whose top activity is the foreground
            // screen; getShortClassName drops the package prefix when the class lives inside it.
            List<ActivityManager.RunningTaskInfo> runningTaskInfos = activityManager.getRunningTasks(1);
            if (runningTaskInfos != null && !runningTaskInfos.isEmpty()) {
                ActivityManager.RunningTaskInfo top_task = runningTaskInfos.get(0);
                if (top_task == null || top_task.topActivity == null) return "";
                return top_task.topActivity.getShortClassName();
            }
        } else {
            logError("CommonUtil", Manifest.permission.GET_TASKS);
        }
        return "";
    }

    /**
     * -1 marks an unknown uid; a failed lookup leaves it at -1, so the next call tries again
     * instead of caching the failure.
     */
    private static int cachedUid = -1;

    public static int getAppUid(Context context) {
        if (cachedUid >= 0) return cachedUid;
        PackageManager pm = context.getPackageManager();
        try {
            PackageInfo pi = pm.getPackageInfo(context.getPackageName(), 0);
            cachedUid = pi.applicationInfo.uid;
        } catch (Throwable e) {
            logException("CommonUtil", "", e);
        }
        return cachedUid;
    }

    public static String getOsVersion(Context context) {
        String osVersion = android.os.Build.VERSION.RELEASE;
        if (QHStatAgent.isLoggingEnabled()) logDebug("android_osVersion", "OsVersion" + osVersion);
        return osVersion;
    }

    /**
     * On the main thread it reads the device ID once with no waiting. On a background thread it
     * retries with a 2000 ms pause after each null result, for up to maxRetriesCount + 1 reads;
     * e.g. getImeiTimeout() of 10 gives maxRetriesCount 5 and up to six reads. A timeout below 2
     * gives one read with no sleep. Null is turned into "".
     */
    public static String getImei(Context context) {

        int maxRetriesCount = QHConfig.getImeiTimeout() / 2;
        boolean isUIThread = Looper.myLooper() == Looper.getMainLooper();
        logDebug("CommonUtil", "isUIThread=" + isUIThread);
        String result = null;
        int hasRetried = 0;
        do {
            result = readDeviceId(context);
            hasRetried++;
            if (result == null) {
                if (maxRetriesCount > 0 && isUIThread == false) {
                    try {
                        Thread.sleep(2000);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
            }
        } while (result == null && hasRetried <= maxRetriesCount && isUIThread == false);
        if (result == null)
            result = "";
        return result;
    }

    /**
     * Any failure, such as a missing phone permission or no telephony service, is swallowed and
     * gives null, which getImei then treats as a reason to retry.
     */
    private static String readDeviceId(Context context) {
        String deviceId = null;
        try {

            TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            deviceId = tm.getDeviceId();
            logDebug("Permission", deviceId == null ? "no device id" : deviceId);

        } catch (Throwable ignored) {
        }
        return deviceId;
    }

    /**
     * 获取ANDROID ID
     */
    public static String getAndroidId(Context context) {
        // Tries Settings.System first and falls back to Settings.Secure only when the first value
        // is null or empty; the result may still be null.
        String androidID = Settings.System.getString(context.getContentResolver(), android.provider.Settings.Secure.ANDROID_ID);
        if (TextUtils.isEmpty(androidID)) {
            androidID = Settings.Secure.getString(context.getContentResolver(), android.provider.Settings.Secure.ANDROID_ID);
        }
        return androidID;
    }

    /**
     * A device ID saved earlier is always returned first, so the hash is computed once per
     * install. Otherwise it hashes IMEI, Android ID and serial number concatenated; in Java a null
     * part becomes the text "null" in that input. The hash is saved as the device ID, and the
     * readable parts are stored under "M2_Info" in the "QH_SDK_M2" prefs. Any failure returns ""
     * without saving.
     */
    public static String getDeviceIdentifier(Context context, String sImei) {
        try {
            String ret = ReportConfig.getSavedDeviceId(context);
            if (!TextUtils.isEmpty(ret)) return ret;
            // Passing null means the caller has no IMEI yet, so it is read here, which may block
            // on a background thread as described for getImei.
            if (sImei == null) sImei = getImei(context);
            String sAndroidID = getAndroidId(context);
            String serialNumber = getSerialNumber();
            String sImei2 = HashUtil.hash(sImei + sAndroidID + serialNumber);
            String value = "imei=" + sImei + ", androidId=" + sAndroidID + ", serialNo=" + serialNumber + ", sImei2=" + sImei2;
            logDebug("getIMEI2", value);
            ReportConfig.saveDeviceId(context, sImei2);
            PrefsStore.put("QH_SDK_M2", context, "M2_Info", (Object) value, false);
            ret = sImei2;
            return ret;
        } catch (Throwable e) {
            logException("CommonUtil", "", e);
        }
        return "";
    }

    public static String getDeviceIdDefault(Context context) {
        return getDeviceIdentifier(context, null);
    }

    /**
     * Reads the "ro.serialno" system property through reflection because
     * android.os.SystemProperties is not part of the public SDK; any failure returns null.
     */
    private static String getSerialNumber() {
        String serial = null;
        try {
            Class<?> c = Class.forName("android.os.SystemProperties");
            Method get = c.getMethod("get", String.class);
            serial = (String) get.invoke(c, "ro.serialno");
        } catch (Throwable e) {
            logException("CommonUtil", "", e);
        }
        return serial;
    }

    /**
     * Returns the words after the key and the colon on the first line of /proc/cpuinfo, e.g.
     * "Processor : ARMv7 rev 2" splits into five fields and fields 2 onward give "ARMv7 rev 2". An
     * empty file gives "", and a parse or read failure returns whatever was gathered so far.
     */
    public static String getCpuInfo() {
        String firstLine = "", secondLine = "";
        String[] cpuInfo = {"", ""};  //1-cpu型号  //2-cpu频率
        String[] fields;
        FileReader fr = null;
        BufferedReader bufferedReader = null;
        try {
            fr = new FileReader("/proc/cpuinfo");
            bufferedReader = new BufferedReader(fr, 8192);
            firstLine = bufferedReader.readLine();
            if (firstLine == null) {
                closeQuietly(bufferedReader);
                closeQuietly(fr);
                return "";
            }
            fields = firstLine.split("\\s+");
            for (int i = 2; i < fields.length; i++) {
                cpuInfo[0] = cpuInfo[0] + fields[i] + " ";
            }
            secondLine = bufferedReader.readLine();
            fields = secondLine.split("\\s+");
            cpuInfo[1] += fields[2];
            bufferedReader.close();
        } catch (Throwable e) {
            logException("CommonUtil", "", e);
        }
        closeQuietly(bufferedReader);
        closeQuietly(fr);
        return cpuInfo[0].trim();
    }


    /**
     * Incremented on each call so that two IDs made in the same millisecond differ in their
     * suffix.
     */
    private static long count = 0;

    /**
     * The ID is the current time in milliseconds with the counter value appended as decimal
     * digits, e.g. count 7 adds "7" to the end.
     */
    public static String generateUniqueId() {
        return String.valueOf(System.currentTimeMillis()) + String.valueOf(count++);
    }

    public static int getLocalReportPolicy(Context mContext) {
        // Defaults to policy 1 when nothing is stored; the stored long is narrowed to int.
        return (int) PrefsStore.getLong(mContext, "local_report_policy", Long.valueOf(1L)).longValue();
    }

    /**
     * Returns an empty LocationInfo when the fine location permission is missing on Android 6.0
     * and later or when anything throws. Otherwise it asks every provider for its last known fix,
     * and a later provider with a fix overwrites an earlier one, so the result comes from the last
     * provider in the list that has any fix. Coordinates are stored as text.
     */
    public static LocationInfo getLocation(Context context) {
        LocationInfo mLocation = new LocationInfo();
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                logDebug("QHStatAgent", "没有读取位置权限");
                return mLocation;
            }
            LocationManager locationManager = null;
            locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
            List<String> providers = locationManager.getAllProviders();
            for (String provider : providers) {
                if (TextUtils.isEmpty(provider)) continue;
                Location location = locationManager.getLastKnownLocation(provider);
                if (location != null) {
                    mLocation.latitude = location.getLatitude() + "";
                    mLocation.longitude = location.getLongitude() + "";
                } else {
                    logDebug("QHStatAgent", "location is null");
                }
            }
        } catch (Throwable throwable) {
            logException("CommonUtil", "", throwable);
        }
        return mLocation;
    }


    /**
     * Closing the PrintWriter flushes it, so the StringWriter holds the full trace before it is
     * read.
     */
    public static String stackTraceToString(Throwable e) {
        StringWriter writer = new StringWriter();
        PrintWriter printWriter = new PrintWriter(writer);
        e.printStackTrace(printWriter);
        printWriter.close();
        return writer.toString();
    }

    public static String getAppName(Context context) {
        try {
            PackageManager packageManager = context.getPackageManager();
            ApplicationInfo applicationInfo = packageManager.getApplicationInfo(context.getPackageName(), 0);
            return packageManager.getApplicationLabel(applicationInfo).toString();
        } catch (Throwable throwable) {
            logException("CommonUtil", "AppName", throwable);
        }

        return "";
    }

    /**
     * Returns "" when versionName is null or empty, or when the lookup throws.
     */
    public static String getVersionName(Context context) {
        String ret = "";
        try {
            ret = context.getPackageManager().
                    getPackageInfo(context.getPackageName(), 0).versionName;
            if (ret != null && ret.length() > 0) {
                return ret;
            }
            return "";
        } catch (Throwable throwable) {
            logException("CommonUtil", "VersionInfo", throwable);
        }
        return ret;
    }

    /**
     * Returns 0 for a null context or a failed lookup, so 0 cannot be told apart from an app that
     * really declares version code 0.
     */
    public static int getVersionCode(Context context) {
        int versionCode = 0;
        if(context == null){
            return versionCode;
        }
        try {
            versionCode = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
        } catch (Throwable e) {
            logException("CommonUtil", "getVersionCode", e);
        }
        return versionCode;
    }

    /**
     * Empty until writeLogToFile first builds the path; after that the same file is reused for the
     * life of the process.
     */
    private static String logFilePath = "";


    /**
     * Prints only when logging is enabled; the tag gets the "QHStatAgent_" prefix unless it
     * already starts with "QHStatAgent", and the message is prefixed with the current thread ID.
     */
    public static void logDebug(String TAG, String message) {
        try {
            if (QHStatAgent.isLoggingEnabled()) {
                if (!TAG.startsWith("QHStatAgent")) TAG = "QHStatAgent" + "_" + TAG;
                Log.d(TAG, "(" + Thread.currentThread().getId() + ") " + message);
            }
        } catch (Throwable ignored) {
        }

    }

    /**
     * Unlike logDebug, this writes to Logcat even when logging is disabled; the file copy with the
     * full stack trace is made only when logging is enabled. Every failure inside is swallowed so
     * logging can never throw into the caller.
     */
    public static void logException(String TAG, String message,
                                    Throwable exception) {
        try {
            if (!TAG.startsWith("QHStatAgent")) TAG = "QHStatAgent" + "_" + TAG;
            Log.e(TAG, "2.4.12s " + message, exception);
            if (QHStatAgent.isLoggingEnabled()) {
                writeLogToFile(TAG + "	" + message + "\n" + Log.getStackTraceString(exception));
            }
            exception.printStackTrace();
        } catch (Throwable ignored) {
        }

    }

    /**
     * Same tag handling as logException but without a stack trace; it writes to Logcat always and
     * to the log file only when logging is enabled.
     */
    public static void logError(String TAG, String message) {

        try {
            if (!TAG.startsWith("QHStatAgent")) TAG = "QHStatAgent" + "_" + TAG;
            Log.e(TAG, "2.4.12s " + message);
            if (QHStatAgent.isLoggingEnabled()) {
                writeLogToFile(TAG + "	" + message);
            }
        } catch (Throwable ignored) {
        }
    }

    /**
     * Appends one line per call in the form "yyyy-MM-dd HH:mm:ss<TAB>pid-tid<TAB>message" to a
     * file named after the app key in a log directory under the cache path, creating the directory
     * and the file as needed.
     */
    private static void writeLogToFile(String logString) {
        Context context = ReportConfig.getContext();
        try {
            // The path is built once; if building it throws, logFilePath stays empty and the build
            // is tried again on the next call.
            if (logFilePath.length() == 0) {
                try {
                    FileUtil.ensureDir(FileUtil.joinPath(FileUtil.getCachePath(context), "360Log"));
                    logFilePath = FileUtil.joinPath(
                            FileUtil.getCachePath(context),
                            "360Log/" + getAppKey(context) + ".txt");
                } catch (Throwable e) {
                    logException("CommonUtil", "", e);
                }
            }
            File f = new File(logFilePath);
            if (f.getParentFile().exists() == false) {
                f.getParentFile().mkdirs();
            }
            if (f.exists() == false) {
                logDebug("CommonUtil", "开始创建文件" + logFilePath);
                try {
                    f.createNewFile();
                    logDebug("CommonUtil", "文件" + logFilePath + "创建成功");
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            FileOutputStream fos = null;
            // The true flag opens the file in append mode, so earlier entries are kept.
            fos = new FileOutputStream(logFilePath, true);
            PrintStream p = new PrintStream(fos);
            p.println(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss")
                    .format(new Date()) + "	" +
                    android.os.Process.myPid() + "-" + android.os.Process.myTid() + "	" +
                    logString);

            // Closing the PrintStream also closes the FileOutputStream under it.
            p.close();
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    /**
     * Null is ignored and only IOException is swallowed; any other exception thrown by close still
     * reaches the caller.
     */
    public static void closeQuietly(Closeable closeable) {
        try {
            if (closeable != null) {
                closeable.close();
            }
        } catch (IOException ignored) {
        }
    }

    /**
     * Manual mode and recorder mode both stop any automatic report scheduling; only when neither
     * is on is a report scheduled, either at once or after the configured delay.
     */
    public static void reportOnStart(Context context, boolean sendImmediately) {
        try {
            if (QHConfig.isManualMode(context)) {
                logDebug("isManualMode", "true");
                return;
            } else if (QHConfig.isRecorderMode()) {
                logDebug("isRecorderMode", "true");
                return;
            } else {
                logDebug("isManualMode", "false");
                scheduleReport(context, sendImmediately);
            }
        } catch (Throwable e) {
            // Failures are never rethrown; they are reported through onError only when bit 2 of
            // the config flags is set, and otherwise dropped silently.
            if (isBitSet(ReportConfig.getConfigFlags(context), 2)) {
                QHStatAgent.onError(context, stackTraceToString(e), "dcsdk");
            }
        }
    }

    /**
     * Sending at once asks PolicyMr to report now; otherwise it schedules a report after the delay
     * from ReportConfig. Errors are handled as in reportOnStart.
     */
    public static void scheduleReport(Context mContext, boolean sendImmediately) {
        try {
            if (sendImmediately) {
                logDebug("QHStatAgent", "immediately");
                PolicyMr.getInstance(mContext).reportNow();
            } else {
                long delay = ReportConfig.getReportDelay(mContext);
                PolicyMr.getInstance(mContext).schedule(delay);
            }
        } catch (Throwable e) {
            if (isBitSet(ReportConfig.getConfigFlags(mContext), 2)) {
                QHStatAgent.onError(mContext, stackTraceToString(e), "dcsdk");
            }
        }
    }


    public static void flushReports(Context context) {
        PolicyMr.getInstance(context).flush();
    }


    // //////////////////////////////////////
    // String / UTF-8 / bytes
    // //////////////////////////////////////

    public static String decodeUtf8(byte[] bytes) {
        try {
            return new String(bytes, "UTF-8");
        } catch (UnsupportedEncodingException ignored) {
            // Falls back to the platform default charset only if UTF-8 is reported as unsupported.
            return new String(bytes);
        }
    }

    /**
     * Pairs with decodeUtf8; a null string throws NullPointerException, which gzipCompress
     * prevents by checking for null first.
     */
    public static byte[] encodeUtf8(String string) {
        try {
            return string.getBytes("UTF-8");
        } catch (UnsupportedEncodingException ignored) {
            return string.getBytes();
        }
    }

    /**
     * Returns the system-wide available memory in bytes as reported by ActivityManager, or -1 when
     * the lookup throws.
     */
    public static long getAvailableMemory(Context context) {
        try {
            ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
            ActivityManager.MemoryInfo info = new ActivityManager.MemoryInfo();
            activityManager.getMemoryInfo(info);
            return info.availMem;
        } catch (Throwable throwable) {
        }
        return -1L;
    }

    /**
     * Sorting the package names before joining makes the hash the same whatever order the system
     * lists packages in. The sentinel "OOM" marks running out of memory and "E" any other failure,
     * so callers can tell these apart from a real hash.
     */
    public static String getInstalledPackagesHash(Context context) {
        try {
            List<String> packageNames = new ArrayList<String>(256);
            PackageManager packageManager = context.getPackageManager();
            List<PackageInfo> packages = packageManager
                    .getInstalledPackages(0);
            for (int j = 0; j < packages.size(); j++) {
                PackageInfo packageInfo = packages.get(j);
                packageNames.add(packageInfo.packageName);
            }
            Collections.sort(packageNames);
            StringBuilder sb = new StringBuilder(10 + packageNames.size());
            for (int i = 0; i < packageNames.size(); i++) {
                sb.append(packageNames.get(i));
            }
            return HashUtil.hash(sb.toString());
        } catch (OutOfMemoryError e) {
            return "OOM";
        } catch (Throwable e) {
            return "E";
        }
    }

    /**
     * Sets up the request with a 45 s connect timeout, a 60 s read timeout, no caching and no
     * redirect following. When a body is given it is written at once, so the caller only has to
     * read the response, e.g. with getResponseCode.
     */
    public static HttpURLConnection openHttpConnection(
            String url, String method, String body, String charset) throws IOException {

        HttpURLConnection connection = (HttpURLConnection) (new URL(url)).openConnection();
        connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=utf-8");
        // Before API 19, connection reuse is turned off by asking the server to close the
        // connection after the response.
        if (Build.VERSION.SDK_INT < 19)
            connection.setRequestProperty("Connection", "close");
        connection.setConnectTimeout(45000);
        connection.setReadTimeout(60000);
        connection.setAllowUserInteraction(false);
        connection.setInstanceFollowRedirects(false);
        connection.setRequestMethod(method);
        connection.setUseCaches(false);
        connection.setDoInput(true);
        if (body != null) {
            // Content-Length is the byte count in the given charset, not the character count; e.g.
            // "a=中" in UTF-8 is 2 + 3 = 5 bytes.
            byte[] bytes = body.getBytes(charset);
            long content_length = bytes.length;
            // The long overload of setFixedLengthStreamingMode exists only from API 19, so older
            // versions use the int overload.
            if (Build.VERSION.SDK_INT >= 19)
                connection.setFixedLengthStreamingMode(content_length);
            else
                connection.setFixedLengthStreamingMode((int) content_length);
            connection.setRequestProperty("Content-Length", String.valueOf(content_length));
            connection.setDoOutput(true);
            OutputStream out = connection.getOutputStream();
            out.write(bytes);
            out.flush();
        }
        return connection;
    }

    /**
     * Reads until end of stream and decodes with the given charset, using UTF-8 when it is null.
     * Returns null for a null stream or any read or decode failure. The input stream is not closed
     * here; the caller still owns it.
     */
    public static String readStreamAsString(InputStream inputStream, String charset) {
        if (inputStream == null)
            return null;
        if (charset == null)
            charset = "UTF-8";
        ByteArrayOutputStream buffer = null;
        String result = null;
        try {
            buffer = new ByteArrayOutputStream();
            int nRead;
            byte[] data = new byte[5120]; // 5K
            while ((nRead = inputStream.read(data)) != -1) {
                buffer.write(data, 0, nRead);
            }
            result = buffer.toString(charset);
        } catch (Throwable e) {
            e.printStackTrace();
        } finally {
            if (buffer != null) {
                try {
                    buffer.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return result;
    }

    /**
     * A context that is an Activity gives false and one that is a Service gives true without
     * looking at the stack. Otherwise it finds the frame just after the targetFunc/defaultFunc
     * frame and returns true only when that frame's class extends Service. A failed class lookup
     * gives false.
     */
    public static boolean isCalledFromService(Context context, StackTraceElement[] elements, String targetFunc, String defaultFunc) {
        try {

            if (context != null) {
                if (context instanceof Activity)
                    return false;
                else if (context instanceof Service)
                    return true;
            }
            StackTraceElement caller = findCallerElement(elements, targetFunc, defaultFunc, true);
            if (caller != null) {
                Class<?> clazz = Class.forName(caller.getClassName());
                if (Service.class.isAssignableFrom(clazz)) {
                    return true;
                }
            }
        } catch (Throwable throwable) {
            throwable.printStackTrace();
        }
        return false;
    }

    /**
     * targetFunc is matched against the frame's class name and defaultFunc against its method
     * name. With fromEndIfNotFound false it returns the frame right after the first match. With
     * true it returns the first frame after a match that is not itself a match, so a run of
     * matching frames is skipped. It returns null when nothing matches or the match is the last
     * frame.
     */
    public static StackTraceElement findCallerElement(StackTraceElement[] elements, String targetFunc, String defaultFunc, boolean fromEndIfNotFound) {
        if (elements != null && defaultFunc != null) {
            boolean find = false;
            StackTraceElement res = null;
            for (StackTraceElement element : elements) {
                if (find) {
                    if (!fromEndIfNotFound)
                        return element;
                    res = element;
                }
                if (element.getClassName().equals(targetFunc) && element.getMethodName().equals(defaultFunc)) {
                    find = true;
                    continue;
                }
                if (res != null)
                    return res;
            }
        }
        return null;
    }

    // 返回值：-101 WiFi，-1 无网络，1 2G，2 3G，3 4G，0 其他
    private static int toNetworkCategory(int network_type) {
        // The WiFi and no-network sentinels from getRawNetworkType pass through unchanged; any
        // mobile type not listed, including the unknown type 0, falls to the default category 0.
        switch (network_type) {
            case -101:
                return -101;
            case -1:
                return -1;
            case TelephonyManager.NETWORK_TYPE_1xRTT:
            case TelephonyManager.NETWORK_TYPE_EDGE:
            case TelephonyManager.NETWORK_TYPE_IDEN:
            case TelephonyManager.NETWORK_TYPE_GPRS:
            case TelephonyManager.NETWORK_TYPE_CDMA:
                return 1;
            case TelephonyManager.NETWORK_TYPE_EHRPD:
            case TelephonyManager.NETWORK_TYPE_EVDO_0:
            case TelephonyManager.NETWORK_TYPE_EVDO_A:
            case TelephonyManager.NETWORK_TYPE_EVDO_B:
            case TelephonyManager.NETWORK_TYPE_HSPA:
            case TelephonyManager.NETWORK_TYPE_HSDPA:
            case TelephonyManager.NETWORK_TYPE_HSPAP:
            case TelephonyManager.NETWORK_TYPE_HSUPA:
            case TelephonyManager.NETWORK_TYPE_UMTS:
                return 2;
            case TelephonyManager.NETWORK_TYPE_LTE:
                return 3;
            default:
                return 0;
        }
    }

    /**
     * Tests one bit of the mask, e.g. mask 4 (binary 100) with bit 2 gives true and with bit 1
     * gives false; bits above 63 are outside a long and always give false.
     */
    public static boolean isBitSet(long mask, int bit) {
        if (bit > 63) return false;
        return (mask & (1L << bit)) > 0;
    }

}
