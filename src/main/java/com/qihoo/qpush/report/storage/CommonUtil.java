/*
 * Static helpers for a data-reporting SDK: they read device, app, network and location facts, gzip
 * and Base64-encode upload payloads, send HTTP requests, and start or flush report uploads through
 * the report scheduler. State is shared only through a few static fields: a cached app key and
 * channel, a lazily built debug log-file path and a counter for generated ids. Errors are caught
 * inside nearly every method and passed to logException, which writes to Logcat and, in debug
 * mode, appends to a log file. Bit 2 of the GlobalConfig feedback value decides whether caught
 * failures in decoding and scheduling are also sent back through ReportUtils.reportException.
 */
package com.qihoo.qpush.report.storage;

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

import com.qihoo.qpush.report.IoLog;
import com.qihoo.qpush.report.ReportConfig;
import com.qihoo.qpush.report.ReportUtils;
import com.qihoo.qpush.report.scheduler.ReportScheduler;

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
import java.lang.reflect.Method;
import java.net.HttpURLConnection;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

/**
 * 公共调用
 */
@SuppressLint("SimpleDateFormat")
public class CommonUtil {
    /**
     * Cached DC_APPKEY meta-data value. An empty string means "not loaded yet", so getAppKey keeps
     * re-reading while the manifest value is empty.
     */
    private static String appKey = "";
    /**
     * Manifest channel, read once. It is used only when ReportUtils has no report channel.
     */
    private static String channel;
    private static int lastNetworkType = -1;
    /**
     * Counter appended to the timestamp in generateUniqueId. It starts at 0 for each process and
     * only ever grows.
     */
    private static long sequence = 0;

    /**
     * 日志文件
     */
    private static String logFilePath = "";

    /**
     * 检查权限
     *
     * @param context    上下文
     * @param permission 权限
     * @return true:已获取，false:未获取
     */
    public static boolean hasPermission(Context context, String permission) {
        try {
            // The check asks PackageManager about this app's own package. It reports whether the
            // permission is granted to the app, not whether a runtime prompt has been shown.
            return context.getPackageManager().checkPermission(permission, context.getPackageName()) == PackageManager.PERMISSION_GRANTED;
        } catch (Throwable t) {
            logException("CommonUtil", "checkPermissions", t);
        }
        // Any failure during the lookup counts as not granted.
        return false;
    }

    /**
     * 运营商
     *
     * @param carrier 运营商
     * @return 运营商名称
     */
    public static String toCarrierName(String carrier) {
        // A null code is returned as null. An unrecognised code is returned unchanged, so callers
        // may get either a carrier name or the raw operator code.
        if (carrier != null) {
            if (carrier.equalsIgnoreCase("46000") || carrier.equalsIgnoreCase("46002") || carrier.equalsIgnoreCase("46007")) {
                carrier = "中国移动";
            } else if (carrier.equalsIgnoreCase("46001")) {
                carrier = "中国联通";
            } else if (carrier.equalsIgnoreCase("46003")) {
                carrier = "中国电信";
            }
        }
        return carrier;
    }

    /**
     * 获取上传间隔
     * 按当前网络类型（Wi-Fi、3G、4G）取对应的间隔，其余情况取2G的间隔
     */
    public static long getUploadInterval(Context context, ReportUtils.IntervalType intervalType) {
        long interval;
        // Only Wi-Fi (-101), 3G (2) and 4G (3) have their own intervals. Unknown (0), 2G (1) and
        // no network (-1) all fall to the default, which uses the 2G interval.
        switch (getNetworkCategory(context)) {
            case -101:
                interval = GlobalConfig.getWifiInterval(context, intervalType);
                break;
            case 2:
                interval = GlobalConfig.getG3Interval(context, intervalType);
                break;
            case 3:
                interval = GlobalConfig.getG4Interval(context, intervalType);
                break;
            default:
                interval = GlobalConfig.getG2Interval(context, intervalType);
                break;
        }
        return interval;
    }

    /**
     * 获取网络类别。
     *
     * @param context 上下文
     * @return 0： Unknown，1： 2G，2： 3G，3: 4G，-101：Wi-Fi，-1：无网络
     */
    public static int getNetworkCategory(Context context) {
        // Two steps: getNetworkType3 gets the raw type, then toNetworkCategory folds the mobile
        // subtypes into the 2G/3G/4G buckets.
        return toNetworkCategory(getNetworkType3(context));
    }

    /**
     * 获取具体的网络类型
     */
    public static int getNetworkType3(Context context) {
        // Stays 0 if an exception is thrown before any branch assigns it, so a failure reads as
        // "unknown" rather than "no network".
        int networkType = 0;
        try {
            ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();

            // A network must be available and also connected to count. isNetworkAvailable checks
            // only availability, so the two methods can disagree while a connection is being set
            // up.
            if (networkInfo == null || !networkInfo.isAvailable() || !networkInfo.isConnected()) {
                networkType = -1;
            } else if (networkInfo.getType() == ConnectivityManager.TYPE_WIFI) {
                networkType = -101;
            } else if (networkInfo.getType() == ConnectivityManager.TYPE_MOBILE) {
                // For mobile data this returns the raw TelephonyManager subtype code, not a
                // category. getNetworkCategory then buckets it.
                networkType = ((TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE)).getNetworkType();
            } else {
                networkType = 0;
            }
        } catch (Throwable t) {
            logException("CommonUtil", "", t);
        }
        return networkType;
    }

    /**
     * WiFi路由器的MAC地址
     *
     * @param context 上下文
     * @return 返回mac地址
     */
    public static String getWifiBssid(Context context) {
        try {
            WifiManager wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
            if (wifiManager == null) {
                return null;
            }
            WifiInfo wifiInfo = wifiManager.getConnectionInfo();
            if (wifiInfo != null) {
                return wifiInfo.getBSSID();
            }
        } catch (Throwable t) {
            logException("CommonUtil", "", t);
        }
        // Null when Wi-Fi info is missing or the lookup throws.
        return null;
    }

    /**
     * Gzip压缩字符串
     *
     * @param content 内容
     * @return 数组
     */
    public static byte[] gzipCompress(String content) throws Exception {
        try {
            // Null or empty input gives a zero-length array, not a gzip header with an empty body.
            if (content == null || content.length() == 0) {
                return new byte[0];
            }
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            GZIPOutputStream gzos = new GZIPOutputStream(baos);
            gzos.write(toUtf8Bytes(content));
            // finish() writes the gzip trailer before the buffer is read. Without it the bytes
            // would be truncated and could not be decompressed.
            gzos.finish();
            gzos.close();
            byte[] array = baos.toByteArray();
            baos.close();
            return array;
        } catch (OutOfMemoryError e) {
            // These Errors are rethrown as a plain Exception whose message is the error class
            // name, so callers need only catch Exception. Other exceptions, such as IOException,
            // pass through unchanged.
            throw new Exception("OutOfMemoryError");
        } catch (InternalError err) {
            throw new Exception("InternalError");
        } catch (StackOverflowError serror) {
            throw new Exception("StackOverflowError");
        }
    }

    /**
     * Gzip first, then Base64 with NO_WRAP, so the output has no line breaks.
     */
    public static byte[] gzipBase64Encode(String content) throws Exception {
        return Base64.encode(gzipCompress(content), Base64.NO_WRAP);
    }

    /**
     * Gives the gzip+Base64 result as text. Base64 output is ASCII, so the UTF-8 decode keeps it
     * as is.
     */
    public static String gzipBase64Text(String content) throws Exception {
        return CommonUtil.bytesToUtf8(gzipBase64Encode(content));
    }

    /**
     * Reverses gzipBase64Encode. Any decode or gunzip failure other than the three Errors below
     * yields an empty string instead of throwing.
     */
    public static String gunzipBase64(byte[] bytes) throws Exception {

        if (bytes == null || bytes.length == 0) {
            return "";
        }

        // Input whose length is not a multiple of 4 is rejected before decoding. For example, a
        // 10-byte input gives 10 % 4 = 2, so the method returns "" at once.
        if (bytes.length % 4 > 0) {
            return "";
        }

        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            ByteArrayInputStream in = new ByteArrayInputStream(Base64.decode(bytes, Base64.NO_WRAP));
            GZIPInputStream gin = new GZIPInputStream(in);
            byte[] buf = new byte[256];
            int rsz;
            // read returns -1 at the end of the gzip stream, and the >= 0 test stops the loop
            // there.
            while ((rsz = gin.read(buf)) >= 0) {
                out.write(buf, 0, rsz);
            }
            // Converts the bytes with the platform default charset, not explicitly as UTF-8.
            String ret = out.toString();
            try {
                gin.close();
                in.close();
                out.close();
            } catch (Throwable t) {
                logException("CommonUtil", "", t);
            }
            return ret;
        } catch (OutOfMemoryError e) {
            throw new Exception("OutOfMemoryError");
        } catch (InternalError err) {
            throw new Exception("InternalError");
        } catch (StackOverflowError serror) {
            throw new Exception("StackOverflowError");
        } catch (Throwable t) {
            // Reporting happens only when feedback bit 2 is set. The report includes the raw input
            // bytes after the stack trace.
            if (isBitSet(GlobalConfig.getFeedback(GlobalConfig.getAppContext()), 2)) {
                ReportUtils.reportException(GlobalConfig.getAppContext(), getStackTraceString(t) + "\n" + new String(bytes), "dcsdk");
            }
            logException("CommonUtil", "", t);
            return "";
        }
    }

    /**
     * 获取网络是否可用
     *
     * @param context 上下文
     */
    public static boolean isNetworkAvailable(Context context) {
        try {
            Context ctx = context.getApplicationContext();
            // Uses the application context and requires the INTERNET permission. Without it the
            // method logs the missing permission and returns false.
            if (hasPermission(ctx, Manifest.permission.INTERNET)) {
                ConnectivityManager connectivityManager = (ConnectivityManager) ctx.getSystemService(Context.CONNECTIVITY_SERVICE);
                NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
                if (activeNetworkInfo != null && activeNetworkInfo.isAvailable()) {
                    return true;
                } else {
                    logError("CommonUtil", "Network error");
                }
            } else {
                logError("CommonUtil", "lost----> android.permission.INTERNET");
            }
        } catch (Throwable t) {
            logException("CommonUtil", "isNetworkAvailable", t);
        }
        return false;
    }

    /**
     * Returns a trimmed string form of a manifest meta-data value. Null context, missing metaData,
     * missing key, null value and lookup failure all give "".
     */
    public static String getMetaDataString(Context context, String key) {
        if (context == null) {
            return "";
        }

        try {
            // GET_META_DATA is needed here; without that flag ApplicationInfo.metaData is not
            // filled in.
            ApplicationInfo ai = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            if (ai != null) {
                if (ai.metaData == null) {
                    return "";
                }
                if (!ai.metaData.containsKey(key)) {
                    return "";
                }
                Object value = ai.metaData.get(key);
                if (value == null) {
                    return "";
                }
                return value.toString().trim();
            }
        } catch (Throwable e) {
            logException("CommonUtil", "Could not read " + key + " meta-data from AndroidManifest.xml.", e);
        }
        return "";
    }

    public static String getAppKey(Context context) {
        // Returns the cached key when one is set. An empty result is not cached, so each call
        // retries the manifest until a value appears.
        if (appKey.length() > 0) {
            return appKey;
        }
        appKey = getMetaDataString(context, "DC_APPKEY");
        return appKey;
    }

    /**
     * Overrides the cached key. A non-empty value here also stops getAppKey from reading the
     * manifest.
     */
    public static void setAppKey(String key) {
        appKey = key;
    }

    public static String getChannel(Context context) {
        // A non-null channel from ReportUtils always wins and is never cached here.
        String reportChannel = ReportUtils.getReportChannel(context);
        if (reportChannel == null) {
            // The manifest value is cached even when it is "", because getMetaDataString never
            // returns null. So the manifest is read at most once per process.
            if (channel == null) {
                channel = getMetaDataString(context, "DC_CHANNEL");
            }
            return channel;
        } else {
            return reportChannel;
        }
    }

    public static String getContextClassName(Context context) {
        if (context == null) {
            return "";
        }
        // Takes the simple class name from the context's default toString. For example
        // "com.example.MainActivity@1a2b" becomes "MainActivity". Without an "@", the text runs to
        // the end of the string.
        String string = context.toString();
        string = string.substring(
                string.lastIndexOf(".") + 1,
                string.contains("@") ? string.indexOf("@") : string.length());
        return string;
    }

    /**
     * 获取Activity名称
     *
     * @param context 上下文
     * @return 类名
     */
    public static String getTopActivityName(Context context) {
        if (context == null) {
            return "";
        }
        try {
            ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
            // getRunningTasks is called only when GET_TASKS is granted. Otherwise the missing
            // permission is logged and "" is returned.
            if (hasPermission(context, Manifest.permission.GET_TASKS)) {
                // Asks for one task only; the first entry is the foreground task, and its top
                // activity's short class name is returned.
                List<ActivityManager.RunningTaskInfo> runningTaskInfos = activityManager.getRunningTasks(1);
                if (runningTaskInfos != null && !runningTaskInfos.isEmpty()) {
                    ActivityManager.RunningTaskInfo top = runningTaskInfos.get(0);
                    if (top != null && top.topActivity != null) {
                        return top.topActivity.getShortClassName();
                    } else {
                        return "";
                    }
                } else {
                    return "";
                }
            } else {
                logError("CommonUtil", Manifest.permission.GET_TASKS);
            }
        } catch (Throwable t) {
            logException("CommonUtil", "getActivityNameByRunningTasks", t);
        }
        return "";
    }

    public static String getOsVersion(Context context) {
        String osVersion = android.os.Build.VERSION.RELEASE;
        if (ReportUtils.isDebugMode()) {
            logDebug("android_osVersion", "OsVersion" + osVersion);
        }
        return osVersion;
    }

    public static String getImei(Context context) {
        String imei = null;
        // The retry budget is half the configured retry count. For example, 5 retries gives 2,
        // which allows up to 3 reads.
        int retryMaxCount = ReportConfig.getRetryTimes() / 2;
        int iRetryCount = 0;
        // On the main thread the loop makes exactly one attempt and never sleeps, so the UI thread
        // is not blocked.
        boolean isUIThread = Looper.myLooper() == Looper.getMainLooper();
        logDebug("CommonUtil", "isUIThread=" + isUIThread);
        do {
            imei = readDeviceId(context);
            ++iRetryCount;
            if (imei == null) {
                // Off the main thread each null read is followed by a 2-second sleep, including
                // the last attempt. A budget of 2 can therefore wait about 6 seconds before giving
                // up.
                if (retryMaxCount > 0 && !isUIThread) {
                    try {
                        Thread.sleep(2000);
                    } catch (Throwable e) {
                        logException("CommonUtil", "getIMEI", e);
                    }
                }
            }
        }
        while (imei == null && iRetryCount <= retryMaxCount && !isUIThread);

        // Callers get "" rather than null when no id could be read.
        return imei == null ? "" : imei;
    }

    private static String readDeviceId(Context context) {
        try {
            TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            // Returns null, not an exception, when no device id is available. Any thrown error is
            // logged and also becomes null.
            String imei = telephonyManager.getDeviceId();
            if (imei == null) {
                logDebug("Permission", "no device id");
            } else {
                logDebug("Permission", imei);
            }
            return imei;
        } catch (Throwable t) {
            logException("CommonUtil", "getDeviceId", t);
        }
        return null;
    }

    public static String getAndroidId(Context context) {
        // The System table is tried first. The Secure table is read only when that value is null
        // or empty.
        String androidId = Settings.System.getString(context.getContentResolver(), "android_id");
        if (TextUtils.isEmpty(androidId))
            androidId = Settings.Secure.getString(context.getContentResolver(), "android_id");
        return androidId;
    }

    public static String getImei2(Context context, String sImei) {
        try {
            // A persisted id is returned at once, so the hash below is computed only once per
            // install unless stored config is cleared.
            String sImei2 = GlobalConfig.getM2(context);
            if (!TextUtils.isEmpty(sImei2)) {
                return sImei2;
            }
            // A null argument means no IMEI was passed in, so getImei is called here and may sleep
            // on a worker thread.
            if (sImei == null) {
                sImei = CommonUtil.getImei(context);
            }

            String androidId = getAndroidId(context);
            String serialNo = getSerialNumber();
            // Concatenating strings turns a null part into the text "null", so the hash stays
            // stable even when parts are missing.
            sImei2 = Md5Util.md5(sImei + androidId + serialNo);


            String debugStr = "imei=" + sImei + ", androidId=" + androidId + ", serialNo=" + serialNo
                    + ", sImei2=" + sImei2;
            logDebug("getIMEI2", debugStr);
            // The hash is saved with GlobalConfig.setM2, which is what the early return above
            // reads. Its inputs are also saved as a debug string under "M2_Info".
            GlobalConfig.setM2(context, sImei2);

            PreferenceUtil.putValue("QH_SDK_M2", context, "M2_Info", (Object) debugStr, false);
            return sImei2;
        } catch (Throwable t) {
            logException("CommonUtil", "", t);
            return "";
        }
    }

    /**
     * Same as getImei2 with no IMEI given, so it can read the IMEI and may retry with sleeps.
     */
    public static String getDeviceUniqueId(Context context) {
        return getImei2(context, null);
    }

    public static String getCpuInfo() {
        FileReader fstream = null;
        BufferedReader br = null;
        String[] result = {"", ""};
        try {
            // Only the first line of /proc/cpuinfo becomes the result.
            fstream = new FileReader("/proc/cpuinfo");
            br = new BufferedReader(fstream, 8192);
            String line = br.readLine();
            if (line == null) {
                return "";
            }
            // Splits on runs of whitespace and drops the first two tokens (field name and colon).
            // For example, "Processor : ARMv7 rev 1" gives "ARMv7 rev 1".
            String[] info = line.split("\\s+");
            for (int i = 2; i < info.length; i++) {
                result[0] = result[0] + info[i] + " ";
            }
            line = br.readLine();
            info = line.split("\\s+");
            result[1] = result[1] + info[2];
            // A failure while reading past the first line is caught, and the first-line text
            // already built is still returned.
            br.close();

        } catch (Throwable t) {
            logException("CommonUtil", "", t);
        } finally {
            closeQuietly(br);
            closeQuietly(fstream);
        }
        return result[0].trim();
    }

    private static String getSerialNumber() {
        String serialnum = null;
        try {
            // SystemProperties is not public API, so it is reached by reflection. Any failure is
            // logged and gives null.
            Class<?> c = Class.forName("android.os.SystemProperties");
            Method get = c.getMethod("get", String.class);
            serialnum = (String) get.invoke(c, "ro.serialno");
        } catch (Throwable t) {
            logException("CommonUtil", "", t);
        }
        return serialnum;
    }

    public static String generateUniqueId() {
        // Timestamp digits followed by the counter, with no separator. For example, millis 1000
        // and sequence 7 give "10007".
        return String.valueOf(System.currentTimeMillis()) + String.valueOf(sequence++);
    }

    public static int getLocalReportPolicy(Context context) {
        // The policy is stored as a long and narrowed to int; it defaults to 1 when none has been
        // saved.
        return (int) (long) PreferenceUtil.getLong(context, "local_report_policy", Long.valueOf(1));
    }

    /**
     * 获取经纬度坐标
     */
    public static IoLog.LocationInfo getLocationInfo(Context context) {
        IoLog.LocationInfo locationInfo = new IoLog.LocationInfo();
        try {
            // Before API 23 fine-location access was not a runtime permission, so this check runs
            // only on M and later. Without the permission an empty LocationInfo is returned.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                logDebug("QHStatAgent", "没有读取位置权限");
                return locationInfo;
            }
            LocationManager locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
            //获取所有位置提供器
            List<String> providers = locationManager.getAllProviders();
            // Every provider's last known fix is read, and each non-null fix overwrites the
            // earlier one. The result comes from the last provider in the list that has a fix.
            for (String provider : providers) {
                if (TextUtils.isEmpty(provider)) {
                    continue;
                }
                Location location = locationManager.getLastKnownLocation(provider);
                if (location != null) {
                    locationInfo.latitude = location.getLatitude() + "";
                    locationInfo.longitude = location.getLongitude() + "";
                } else {
                    logDebug("QHStatAgent", "location is null");
                }
            }
        } catch (Throwable t) {
            logException("CommonUtil", "", t);
        }

        return locationInfo;
    }

    public static String getStackTraceString(Throwable t) {
        try {
            // Log.getStackTraceString renders the throwable's full stack trace; a failure here
            // gives "".
            return Log.getStackTraceString(t);
        } catch (Throwable t2) {
            logException("CommonUtil", "getErrorInfo", t2);
        }
        return "";
    }

    public static String getAppName(Context context) {
        try {
            PackageManager pm = context.getPackageManager();
            ApplicationInfo ai = pm.getApplicationInfo(context.getPackageName(), 0);
            String appName = pm.getApplicationLabel(ai).toString();
            return appName;
        } catch (Throwable t) {
            // Any failure, such as a missing package, gives "".
            logException("CommonUtil", "AppName", t);
        }
        return "";
    }

    public static String getVersionName(Context context) {
        String versionName = "";
        try {
            PackageManager pm = context.getPackageManager();
            PackageInfo packageInfo = pm.getPackageInfo(context.getPackageName(), 0);
            versionName = packageInfo.versionName;
            // A null or empty versionName comes back as "".
            if (versionName != null && versionName.length() > 0) {
                versionName = packageInfo.versionName;
            } else {
                versionName = "";
            }
        } catch (Throwable t) {
            logException("CommonUtil", "VersionInfo", t);
        }
        return versionName;
    }

    public static int getVersionCode(Context context) {
        int versionCode = 0;
        // Null context and lookup failure both give 0.
        if (context == null) {
            return versionCode;
        }

        try {
            PackageManager pm = context.getPackageManager();
            PackageInfo packageInfo = pm.getPackageInfo(context.getPackageName(), 0);
            versionCode = packageInfo.versionCode;
        } catch (Throwable e) {

            logException("CommonUtil", "getVersionCode", e);
        }
        return versionCode;
    }

    public static void logDebug(String tag, String msg) {
        try {
            // Nothing is logged outside debug mode. Tags get a common prefix unless they already
            // start with it, and the message is prefixed with the thread id.
            if (ReportUtils.isDebugMode()) {
                if(!tag.startsWith("QHStatAgent")) {
                    tag="QHStatAgent_" + tag;
                }
                Log.d(tag, "(" + Thread.currentThread().getId() + ") " + msg);
            }
        } catch (Throwable e) {
            // ignore
        }
    }

    /**
     * Always logs to Logcat as an error. In debug mode it also appends the tag, message and stack
     * trace to the log file.
     */
    public static void logException(String tag, String msg, Throwable tr) {
        try {
            if(!tag.startsWith("QHStatAgent")) {
                tag="QHStatAgent_" + tag;
            }
            Log.e(tag, "2.4.14s " + msg, tr);
            // The file is written only in debug mode; in release builds the message goes to Logcat
            // alone.
            if (ReportUtils.isDebugMode()) {
                writeLogToFile(tag+"\t"+msg+"\n"+Log.getStackTraceString(tr));
            }
        } catch (Throwable e) {
            // ignore
        }
    }

    public static void logError(String tag, String msg) {
        try {
            if(!tag.startsWith("QHStatAgent")) {
                tag="QHStatAgent_" + tag;
            }
            // Same as logException without a throwable. The file copy is again limited to debug
            // mode.
            Log.e(tag, "2.4.14s " + msg);
            if (ReportUtils.isDebugMode()) {
                writeLogToFile(tag+"\t"+msg);
            }
        } catch (Throwable e) {
            // ignore
        }
    }

    /**
     * Appends one timestamped line with process and thread ids to a per-app-key text file. Every
     * failure is swallowed so that logging can never throw to its caller.
     */
    private static void writeLogToFile(String msg) {
        Context ctx = GlobalConfig.getAppContext();
        try {
            // The path is built once and cached in logFilePath. It depends on getAppKey, so the
            // file name uses the key known at the first write.
            if (logFilePath.length() == 0) {
                try {
                    ReportFiles.makeDirs(ReportFiles.joinPath(ReportFiles.getRootPath(ctx), "360Log"));
                    logFilePath = ReportFiles.joinPath(ReportFiles.getRootPath(ctx), "360Log/" + getAppKey(ctx) + ".txt");
                } catch (Throwable t) {
                    logException("CommonUtil", "", t);
                }
            }
            String filePath = logFilePath;
            File f = new File(filePath);
            if (!f.getParentFile().exists()) {
                f.getParentFile().mkdirs();
            }
            if (!f.exists()) {
                logDebug("CommonUtil", "开始创建文件" + filePath);
                try {
                    f.createNewFile();
                    logDebug("CommonUtil", "文件" + filePath + "创建成功");
                } catch (Throwable t) {
                }
            }
            // Opened in append mode (true), so earlier lines stay and each call adds one line.
            FileOutputStream fos = new FileOutputStream(filePath, true);
            PrintStream tmpp = new PrintStream(fos);
            SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            tmpp.println(df.format(new Date()) + "\t" + android.os.Process.myPid() + "-" + android.os.Process.myTid() + "\t" + msg);
            tmpp.close();
        } catch (Throwable e) {
            // ignore
        }
    }

    /**
     * Null is ignored and close errors are discarded. Used in finally blocks where a second
     * exception would hide the first.
     */
    public static void closeQuietly(Closeable closeable) {
        if (closeable != null) {
            try {
                closeable.close();
            } catch (Throwable t) {
            }
        }
    }

    public static void startReport(Context context, boolean immediately) {
        try {
            // Manual mode and recorder mode only log. Uploads are scheduled only when neither is
            // on.
            if (ReportConfig.isManualMode(context)) {
                logDebug("isManualMode", "true");
            } else if (ReportConfig.isRecorderMode()) {
                logDebug("isRecorderMode", "true");
            } else {
                logDebug("isManualMode", "false");
                scheduleReport(context, immediately);
            }
        } catch (Throwable t) {
            // Failures are never thrown to the caller; they are reported only when feedback bit 2
            // is set.
            if (isBitSet(GlobalConfig.getFeedback(context), 2)) {
                ReportUtils.reportException(context, CommonUtil.getStackTraceString(t), "dcsdk");
            }
        }
    }

    public static void scheduleReport(Context context, boolean immediately) {
        try {
            // When true, the scheduler uploads at once. When false, it waits the configured sleep
            // time first.
            if (immediately) {
                logDebug("QHStatAgent", "immediately");
                ReportScheduler.getInstance(context).reportNow();
            } else {
                long sleepTimes = GlobalConfig.getReportToSleepTimes(context);
                ReportScheduler.getInstance(context).scheduleAfter(sleepTimes);
            }
        } catch (Throwable t) {
            if (isBitSet(GlobalConfig.getFeedback(context), 2)) {
                ReportUtils.reportException(context, CommonUtil.getStackTraceString(t), "dcsdk");
            }
        }
    }

    public static void flushReports(Context context) {
        // Forwards to the shared ReportScheduler instance for this context.
        ReportScheduler.getInstance(context).flush();
    }

    public static String bytesToUtf8(byte[] b) {
        try {
            // The fallback below uses the platform default charset if a UTF-8 decode ever throws.
            return new String(b, "UTF-8");
        } catch (Throwable t) {
        }
        return new String(b);
    }

    public static byte[] toUtf8Bytes(String str) {
        try {
            // Same fallback idea as bytesToUtf8, here for encoding.
            return str.getBytes("UTF-8");
        } catch (Throwable t) {
        }
        return str.getBytes();
    }

    public static long getAvailableMemory(Context context) {
        try {
            ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
            ActivityManager.MemoryInfo mi = new ActivityManager.MemoryInfo();
            am.getMemoryInfo(mi);
            // availMem is in bytes. -1 means the lookup failed.
            return mi.availMem;
        } catch (Throwable t) {
        }
        return -1;
    }

    public static String getInstalledPackagesHash(Context context) {
        try {
            List<String> pkgs = new ArrayList<String>(256);
            PackageManager ppm = context.getPackageManager();
            List<PackageInfo> installedPackages = ppm.getInstalledPackages(0);
            // Collects only package names; version details are ignored.
            for (int i = 0; i < installedPackages.size(); i += 1) {
                PackageInfo pi = installedPackages.get(i);
                pkgs.add(pi.packageName);
            }
            // Sorting makes the hash independent of the order in which PackageManager lists
            // packages. Names are joined with no separator before hashing.
            Collections.sort(pkgs);
            StringBuilder sb = new StringBuilder(pkgs.size() + 10);
            for (int i = 0; i < pkgs.size(); i += 1) {
                sb.append(pkgs.get(i));
            }
            return Md5Util.md5(sb.toString());
        } catch (OutOfMemoryError err) {
            // "OOM" and "E" mark failures in place of a hash, so callers can tell the cause apart.
            return "OOM";
        } catch (Throwable t) {
        }
        return "E";
    }

    /**
     * Opens the connection and, when a body is given, writes it. The caller still has to read the
     * response and close the connection.
     */
    public static HttpURLConnection openHttpConnection(String url, String httpMethod, String requestDatas, String requestEncode) throws IOException {
        URL myUrl = new URL(url);
        HttpURLConnection httpUrlConnection = (HttpURLConnection) myUrl.openConnection();

        httpUrlConnection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=utf-8");


        // On API levels below 19 the request asks the server to close the connection, so it is not
        // kept alive.
        if (Build.VERSION.SDK_INT < 19) {
            httpUrlConnection.setRequestProperty("Connection", "close");
        }
        // Timeouts are 45 seconds to connect and 60 seconds to read.
        httpUrlConnection.setConnectTimeout(45000);
        httpUrlConnection.setReadTimeout(60000);
        // disable user interaction
        httpUrlConnection.setAllowUserInteraction(false);
        // set no redirects
        httpUrlConnection.setInstanceFollowRedirects(false);
        // set the request method. "POST" or "GET"
        httpUrlConnection.setRequestMethod(httpMethod);
        // Don't use the cache
        httpUrlConnection.setUseCaches(false);
        // set the flag to receive data.
        httpUrlConnection.setDoInput(true);

        // only set up an output stream when there is data to post
        if (requestDatas != null) {
            // The body is encoded with requestEncode, and Content-Length is that byte count, not
            // the character count.
            byte[] bs = requestDatas.getBytes(requestEncode);
            long requestDataLength = bs.length;
            // The long overload of setFixedLengthStreamingMode exists only from API 19. Older
            // levels use the int overload, which needs the cast.
            if (Build.VERSION.SDK_INT >= 19) {
                httpUrlConnection.setFixedLengthStreamingMode(requestDataLength);
            } else {
                httpUrlConnection.setFixedLengthStreamingMode((int)requestDataLength);
            }

            // set the content length
            httpUrlConnection.setRequestProperty("Content-Length", String.valueOf(requestDataLength));

            // set the flag to write/send data
            httpUrlConnection.setDoOutput(true);
            // write data to server
            OutputStream out = httpUrlConnection.getOutputStream();
            // The body is flushed but the stream is left open, and the connection is returned for
            // the caller to read the response.
            out.write(bs);
            out.flush();
        }
        return httpUrlConnection;
    }

    public static String readStreamToString(InputStream responseStream, String responseEncode) {
        // Null stream gives null, and a null charset defaults to UTF-8. The caller keeps ownership
        // of responseStream; only the internal buffer is closed here.
        if (responseStream == null) {
            return null;
        }
        if (responseEncode == null) {
            responseEncode = "UTF-8";
        }

        ByteArrayOutputStream byteBuffer = null;
        try {
            byteBuffer = new ByteArrayOutputStream();

            // buffer size
            byte[] bybuffer = new byte[5120];
            int temp;
            // read from the stream
            while ((temp = responseStream.read(bybuffer)) != -1) {
                byteBuffer.write(bybuffer, 0, temp);
            }

            // get the string value
            return byteBuffer.toString(responseEncode);
        } catch (Throwable e) {
            logException("CommonUtil", "readFromInputStream", e);
        } finally {
            if (byteBuffer != null) {
                try {
                    byteBuffer.close();
                } catch (Throwable t2) {
                    logException("CommonUtil", "readFromInputStream", t2);
                }
            }
        }
        // Reached only when reading or decoding failed, so null means failure while "" means an
        // empty body.
        return null;
    }

    /**
     * The context type decides first: an Activity means false and a Service means true. For other
     * contexts, the stack frame found after the named method is checked for being a Service
     * subclass.
     */
    public static boolean isCallerService(Context context, StackTraceElement[] stackTraces, String packageName, String methodName) {
        try {
            if(context != null) {
                if (context instanceof Activity) {
                    return false;
                }
                if (context instanceof Service) {
                    return true;
                }
            }
            StackTraceElement element = findCallerElement(stackTraces, packageName, methodName, true);
            if (element != null) {
                // Loads the caller's class by name. If it cannot be loaded, the error is logged
                // and the answer is false.
                if (Service.class.isAssignableFrom(Class.forName(element.getClassName()))) {
                    return true;
                }
            }
        } catch (Throwable t) {
            logException("CommonUtil", "isCallClassIsService", t);
        }
        return false;
    }

    /**
     * Finds the frame just after the frame matching the given class name (passed as packageName)
     * and method. With findNextElement true, a run of matching frames is skipped. For example
     * [A.x, P.m, P.m, B.y] with P.m gives B.y.
     */
    public static StackTraceElement findCallerElement(StackTraceElement[] stackTraces, String packageName, String methodName, boolean findNextElement) {
        if (stackTraces == null || methodName == null) {
            return null;
        }
        StackTraceElement lastElement = null;
        boolean isSuccess = false;
        for (StackTraceElement stackTraceElement : stackTraces) {
            // After a match, findNextElement false returns the very next frame. Otherwise that
            // frame is remembered and returned as soon as a non-matching frame is seen.
            if (isSuccess) {
                if (findNextElement) {
                    lastElement = stackTraceElement;
                } else {
                    return stackTraceElement;
                }
            }
            if (stackTraceElement.getClassName().equals(packageName)
                    && stackTraceElement.getMethodName().equals(methodName)) {
                isSuccess = true;
            } else {
                if (lastElement != null) {
                    return lastElement;
                }
            }
        }
        // Null when no frame matches or when the match is the last frame.
        return null;
    }

    /**
     * Turns a raw type from getNetworkType3 into the categories in getNetworkCategory's Javadoc.
     * -101 and -1 pass through, and any code not listed falls to the default and returns 0.
     */
    private static int toNetworkCategory(int networkType) {
        switch (networkType) {
            case -101:
                return -101;
            case -1:
                return -1;
            case 0:
            default:
                return 0;
            // These subtype codes count as 2G (category 1).
            case 1:
            case 2:
            case 4:
            case 7:
            case 11:
                return 1;
            // These subtype codes count as 3G (category 2). Code 13 alone counts as 4G (category
            // 3).
            case 3:
            case 5:
            case 6:
            case 8:
            case 9:
            case 10:
            case 12:
            case 14:
            case 15:
                return 2;
            case 13:
                return 3;

        }
    }

    public static boolean isBitSet(long value, int bit) {
        // Shifts past bit 63 are refused. For example, value 6 (binary 110) with bit 2 gives 6 & 4
        // = 4 > 0, so true.
        if (bit > 63) {
            return false;
        }
        return ((value & (1L << bit)) > 0 ? true : false);
    }

}
