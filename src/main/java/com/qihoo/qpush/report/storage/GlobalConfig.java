/*
 * Keeps the reporting settings in static fields shared by the whole process, each paired with a
 * preference key. init stores the application context used later by getDeviceId and getAppContext,
 * and loadConfig fills the fields from stored preferences, with the field defaults used when no
 * stored value exists. Setters update both the field and the preference. Some getters return the
 * cached field and others read the preference again, with the field only as the fallback, so a
 * setter's value is seen by both kinds. Files such as the lock files, per-package counters and the
 * generated id file live under the report cache directories.
 */
package com.qihoo.qpush.report.storage;

import android.content.Context;
import android.text.TextUtils;
import android.util.Base64;

import com.qihoo.qpush.report.ReportConfig;
import com.qihoo.qpush.report.ReportUtils;
import com.qihoo.qpush.report.limit.ItemLimit;

import java.io.File;
import java.util.HashMap;
import java.util.Random;
import java.util.TimeZone;
import java.util.UUID;

public class GlobalConfig {
    private static Context appContext = null;
    /**
     * Endpoint addresses are public and mutable; loadConfig appends the app key to updateUrl once.
     */
    public static String reportUrl = "http://p.stats.example/pstat/plog.php";
    public static String updateUrl = "http://p.stats.example/update/update.php";
    public static String sdkFunctionUrl = "http://f.stats.example/msl/sdk/function.gif";
    public static String updateGifUrl = "http://f.stats.example/update/update.gif";
    public static String akUrl = "http://sdk.stats.example/ak/";
    public static String persistenceDir = "vendor/sdk/persistence/";
    public static int sessionCount = 0;
    private static String lastVersion = "";
    private static String deviceId = "";
    private static String sessionTag = "";
    private static String lockDir = "";
    private static String storageDir = "";
    private static long continueSessionMillis = 30000L;
    private static long packageMaxSize = 5120L;
    private static long reportProtocol = 1L;
    private static long feedback = 16L;
    private static long maxExceptionCount = 100L;
    private static long reportTimerMaxTime = 30L;
    private static String networkInfo = null;
    private static long maxBackupSize = 2097152L;
    private static long minStorageSize = 52428800L;
    private static long configInterval = 24L;
    /**
     * Filled by loadReportIntervals and setIntervalOverride; the network-specific interval getters
     * use it to pick their defaults.
     */
    private static HashMap intervalOverrides = new HashMap();
    private static long bgInterval = 28800L;
    private static long reportToSleepTimes = 1L;
    private static long limitItems = 1777015L;
    private static ItemLimit limitBuffer = new ItemLimit(limitItems);

    public static void init(Context context) {
        try {
            // Any failure, such as a null context, is swallowed and leaves appContext null.
            appContext = context.getApplicationContext();
        } catch (Throwable e) {
        }

    }

    /**
     * Call after init; the steps run in order, so maxBackupSize is capped only after being loaded,
     * and the feedback bits are read before networkInfo is chosen.
     */
    public static void loadConfig(Context context) {
        // Runs once per app key, before any values are read.
        upgradeLegacyStorage(context, CommonUtil.getAppKey(context));
        // The contains check keeps a second call from adding a second query string.
        if (!updateUrl.contains("?")) {
            updateUrl = updateUrl + "?p=" + CommonUtil.getAppKey(context);
        }

        if (TextUtils.isEmpty(deviceId)) {
            deviceId = CommonUtil.getVersionName(context);
        }

        // When no LastVersion is stored, the device id just resolved above becomes the default.
        lastVersion = (String)PreferenceUtil.getValue(context, "LastVersion", deviceId);
        minStorageSize = loadMinStorageSize(context);
        maxBackupSize = loadMaxBackupSize(context);
        // When available memory is below 104857600 (100 x 1024 x 1024), the backup size is held to
        // at most 102400; for example a stored 2097152 becomes 102400, while a stored 50000 stays.
        if (CommonUtil.getAvailableMemory(context) < 104857600L && maxBackupSize > 102400L) {
            maxBackupSize = 102400L;
        }

        packageMaxSize = loadPackageMaxSize(context);
        feedback = (Long)PreferenceUtil.getValue(context, "Feedback", feedback);
        configInterval = (Long)PreferenceUtil.getValue(context, "timeInterval_Config", configInterval);
        loadReportIntervals(context);
        // Computes networkInfo only when ReportConfig flag 8 is clear and bit 4 of the feedback
        // value is set; otherwise it keeps its previous value, null by default.
        if (!ReportConfig.isFlagSet(8) && CommonUtil.isBitSet(getFeedback(context), 4)) {
            networkInfo = CommonUtil.getInstalledPackagesHash(context);
        }

    }

    public static String getLastVersion() {
        return lastVersion;
    }

    public static void setDeviceId(String _deviceId) {
        deviceId = _deviceId;
    }

    public static String getDeviceId() {
        // Falls back to the version name from the context saved by init, and caches it.
        if (TextUtils.isEmpty(deviceId)) {
            deviceId = CommonUtil.getVersionName(appContext);
        }

        return deviceId;
    }

    public static String getM2(Context context) {
        // Reads and writes the same QH_SDK_M2 store and M2 key as setM2.
        return ConfigStore.getString("QH_SDK_M2", context, "M2", "", false);
    }

    public static void setM2(Context context, String _M2) {
        ConfigStore.putString("QH_SDK_M2", context, "M2", _M2, false);
        CommonUtil.logDebug("GlobalConfig", "SetM2=" + _M2);
    }

    public static String getLockFile(Context context, String name) {
        // The lock directory path is built once per process from the cache path, lock/, and the
        // package name Base64-encoded with flag 2 (NO_WRAP, no line breaks).
        if (lockDir.length() == 0) {
            lockDir = ReportFiles.getInternalCachePath(context) + "lock/" + CommonUtil.bytesToUtf8(Base64.encode(CommonUtil.toUtf8Bytes(context.getPackageName()), 2));
            File lockDirObj = new File(ReportFiles.getInternalCachePath(context) + "lock/");
            if (!lockDirObj.exists()) {
                lockDirObj.mkdir();
            }
        }

        // The file for name x is the encoded name followed by .x.lock inside the lock directory;
        // it is created if missing, and a creation failure is only logged, so the path is returned
        // either way.
        String lockFile = lockDir + "." + name + ".lock";
        File f = new File(lockFile);
        if (!f.exists()) {
            try {
                f.createNewFile();
            } catch (Throwable e) {
                CommonUtil.logException("GlobalConfig", "", e);
            }
        }

        return lockFile;
    }

    protected static String getStorageDir(Context context) {
        // Cached on the first call; later contexts are ignored.
        if (storageDir.length() == 0) {
            storageDir = ReportFiles.getCacheDir(context);
        }

        return storageDir;
    }

    /**
     * Returns the number stored in the file named pack in the storage directory, reading it with a
     * limit of 20. Returns 1 when the read fails, when the file is empty or null, or when its text
     * is not a whole number.
     */
    public static long getPackageTimes(Context context, String pack) {
        String timesStr;
        try {
            timesStr = ReportFiles.readFileAsString(getStorageDir(context) + pack, 20L);
        } catch (Throwable e) {
            CommonUtil.logError("GlobalConfig", e.toString());
            return 1L;
        }

        long times = 1L;
        if (timesStr != null && timesStr.length() > 0) {
            try {
                times = Long.parseLong(timesStr);
            } catch (Throwable e) {
                return 1L;
            }
        }

        try {
            CommonUtil.logDebug("TTimes---packageName", "TTimes:" + times + "-----appkey" + pack);
            return times;
        } catch (Throwable e) {
            CommonUtil.logError("GlobalConfig", e.toString());
            return 1L;
        }
    }

    public static void setPackageTimes(Context context, long times, String pack) {
        try {
            String fileName = getStorageDir(context) + pack;
            // Stores the value as plain decimal text, which getPackageTimes parses back; failures
            // are only logged.
            ReportFiles.writeFileString(fileName, times + "");
        } catch (Throwable e) {
            CommonUtil.logError("GlobalConfig", e.toString());
        }

    }

    private static void upgradeLegacyStorage(Context context, String _appkey) {
        // A per-app-key preference flag makes the copy run only once; the flag is set after the
        // copy whatever its outcome.
        boolean upgradeFlag = (Boolean)PreferenceUtil.getValue(context, "tt_upgrade_flag-" + _appkey, false);
        if (!upgradeFlag) {
            String packagename = CommonUtil.bytesToUtf8(Base64.encode(CommonUtil.toUtf8Bytes(context.getPackageName()), 2));
            // Copies the file named by the Base64-encoded package name to a file named by the app
            // key in the same storage directory.
            ReportFiles.copyFile(getStorageDir(context) + packagename, getStorageDir(context) + _appkey);
            PreferenceUtil.putValue(context, "tt_upgrade_flag-" + _appkey, true);
        }

    }

    private static void loadReportIntervals(Context context) {
        try {
            // Each key is loaded from preferences with its default: 86400 for the L1 keys, and for
            // the L5 keys 600, 300, 180 and 30 for G2, G3, G4 and W.
            intervalOverrides.put("G2L1", PreferenceUtil.getValue(context, "G2L1", 86400L));
            intervalOverrides.put("G3L1", PreferenceUtil.getValue(context, "G3L1", 86400L));
            intervalOverrides.put("G4L1", PreferenceUtil.getValue(context, "G4L1", 86400L));
            intervalOverrides.put("WL1", PreferenceUtil.getValue(context, "WL1", 86400L));
            intervalOverrides.put("G2L5", PreferenceUtil.getValue(context, "G2L5", 600L));
            intervalOverrides.put("G3L5", PreferenceUtil.getValue(context, "G3L5", 300L));
            intervalOverrides.put("G4L5", PreferenceUtil.getValue(context, "G4L5", 180L));
            intervalOverrides.put("WL5", PreferenceUtil.getValue(context, "WL5", 30L));
        } catch (Throwable e) {
            try {
                // On failure, an error report is sent only when bit 2 of the feedback value is
                // set; errors while reporting are swallowed.
                if (CommonUtil.isBitSet(getFeedback(context), 2)) {
                    String error = CommonUtil.getStackTraceString(e);
                    ReportUtils.reportError(context, error, "dcsdk");
                }

                CommonUtil.logException("GlobalConfig", "", e);
            } catch (Throwable ignored) {
            }
        }

    }

    // A stored result of -1 means this type was drawn into the sample; -2 means it was not.
    public static boolean isSamplingPassed(Context context, String type) {
        long samplingResult = (Long)PreferenceUtil.getValue(context, "SamplingResult_" + type, -1L);
        return samplingResult == -1L;
    }

    public static void setSamplingRate(Context context, String type, long rate) {
        // Nothing changes when the rate equals the stored one, so the draw for a type is made only
        // once per new rate.
        long storedRate = (Long)PreferenceUtil.getValue(context, "Sampling_" + type, -1L);
        if (rate != storedRate) {
            CommonUtil.logDebug("GlobalConfig", type + "的采样比例设置为：" + rate);
            PreferenceUtil.putValue(context, "Sampling_" + type, rate);
            // A rate of zero or below always stores -2, so the type is left out of the sample.
            if (rate <= 0L) {
                PreferenceUtil.putValue(context, "SamplingResult_" + type, -2L);
            } else {
                // The draw is 0 to 99, so the rate acts as a percentage: with rate 30, draws 0 to
                // 29 pass (30 of 100 values), and with rate 100 or more every draw passes.
                int samplingNum = (new Random()).nextInt(100);
                CommonUtil.logDebug("GlobalConfig", type + "的采样抽签值为：" + samplingNum);
                if ((long)samplingNum < rate) {
                    PreferenceUtil.putValue(context, "SamplingResult_" + type, -1L);
                } else {
                    PreferenceUtil.putValue(context, "SamplingResult_" + type, -2L);
                }
            }
        }

    }

    public static String getNetworkInfo() {
        return networkInfo;
    }

    /**
     * Returns the override if one is loaded, else the given default.
     */
    private static long getIntervalOrDefault(String key, long defaultVal) {
        return intervalOverrides.containsKey(key) ? (Long)intervalOverrides.get(key) : defaultVal;
    }

    public static long getG2Interval(Context context, ReportUtils.IntervalType type) {
        // The key is the prefix plus the type name; for a type named L5 it is G2L5, whose default
        // comes from intervalOverrides (600 after loadReportIntervals) and is replaced by any
        // stored preference with the same key.
        String key = "G2" + type.name();
        long defaultVal = getIntervalOrDefault(key, 600L);
        return (Long)PreferenceUtil.getValue(context, key, defaultVal);
    }

    public static long getG3Interval(Context context, ReportUtils.IntervalType type) {
        String key = "G3" + type.name();
        long defaultVal = getIntervalOrDefault(key, 300L);
        return (Long)PreferenceUtil.getValue(context, key, defaultVal);
    }

    public static long getG4Interval(Context context, ReportUtils.IntervalType type) {
        String key = "G4" + type.name();
        long defaultVal = getIntervalOrDefault(key, 180L);
        return (Long)PreferenceUtil.getValue(context, key, defaultVal);
    }

    public static long getWifiInterval(Context context, ReportUtils.IntervalType type) {
        String key = "W" + type.name();
        long defaultVal = getIntervalOrDefault(key, 30L);
        return (Long)PreferenceUtil.getValue(context, key, defaultVal);
    }

    public static long getBgInterval(Context context) {
        // Reads the preference each time; the static field is only the fallback.
        return (Long)PreferenceUtil.getValue(context, "timeInterval_BG", bgInterval);
    }

    public static void setBgInterval(Context context, long bgInterval) {
        GlobalConfig.bgInterval = bgInterval;
        PreferenceUtil.putValue(context, "timeInterval_BG", bgInterval);
    }

    public static long getConfigInterval(Context context) {
        // Returns the field filled by loadConfig or the setter, without reading preferences.
        return configInterval;
    }

    public static void setConfigInterval(Context context, long configInterval) {
        GlobalConfig.configInterval = configInterval;
        PreferenceUtil.putValue(context, "timeInterval_Config", configInterval);
    }

    public static long getReportToSleepTimes(Context context) {
        return (Long)PreferenceUtil.getValue(context, "reportToSleepTimes", reportToSleepTimes);
    }

    public static void setReportToSleepTimes(Context context, long times) {
        reportToSleepTimes = times;
        PreferenceUtil.putValue(context, "reportToSleepTimes", reportToSleepTimes);
    }

    public static void setContinueSessionMillis(Context context, long _milliseconds) {
        continueSessionMillis = _milliseconds;
        PreferenceUtil.putValue(context, "ContinueSessionMillis", continueSessionMillis);
    }

    public static long loadPackageMaxSize(Context context) {
        // Reads the stored value with the current field as fallback; loadConfig copies the result
        // into the field.
        return (Long)PreferenceUtil.getValue(context, "PackageMaxSize", packageMaxSize);
    }

    /**
     * Cached value only; stays at its default until loadConfig or the setter runs.
     */
    public static long getPackageMaxSize() {
        return packageMaxSize;
    }

    public static void setPackageMaxSize(Context context, long _bytes) {
        packageMaxSize = _bytes;
        PreferenceUtil.putValue(context, "PackageMaxSize", packageMaxSize);
    }

    public static long loadMaxBackupSize(Context context) {
        return (Long)PreferenceUtil.getValue(context, "MaxBackupSize", maxBackupSize);
    }

    public static long getMaxBackupSize() {
        return maxBackupSize;
    }

    public static void setMaxBackupSize(Context context, long _maxBackupSize) {
        maxBackupSize = _maxBackupSize;
        PreferenceUtil.putValue(context, "MaxBackupSize", maxBackupSize);
    }

    public static long loadMinStorageSize(Context context) {
        return (Long)PreferenceUtil.getValue(context, "MinStorageSize", minStorageSize);
    }

    public static long getMinStorageSize() {
        return minStorageSize;
    }

    public static void setMinStorageSize(Context context, long _minStorageSize) {
        minStorageSize = _minStorageSize;
        PreferenceUtil.putValue(context, "MinStorageSize", minStorageSize);
    }

    public static long getReportProtocol(Context context) {
        return (Long)PreferenceUtil.getValue(context, "ReportPortocol", reportProtocol);
    }

    public static void setReportProtocol(Context context, long _reportProtocol) {
        reportProtocol = _reportProtocol;
        PreferenceUtil.putValue(context, "ReportPortocol", reportProtocol);
    }

    public static long getFeedback(Context context) {
        return feedback;
    }

    public static void setFeedback(Context context, long _feedback) {
        feedback = _feedback;
        PreferenceUtil.putValue(context, "Feedback", feedback);
    }

    public static long getMaxExceptionCount(Context context) {
        // Reads through ConfigStore, with the field as fallback; CrashHandler compares its daily
        // count against this value.
        return ConfigStore.getLong(context, "MaxExceptionCount", maxExceptionCount);
    }

    public static void setMaxExceptionCount(Context context, long _maxExceptionCount) {
        maxExceptionCount = _maxExceptionCount;
        PreferenceUtil.putValue(context, "MaxExceptionCount", maxExceptionCount);
    }

    public static long getReportTimerMaxTime(Context context) {
        return ConfigStore.getLong(context, "ReportTimerMaxTime", reportTimerMaxTime);
    }

    public static void setReportTimerMaxTime(Context context, long time) {
        reportTimerMaxTime = time;
        PreferenceUtil.putValue(context, "ReportTimerMaxTime", reportTimerMaxTime);
    }

    public static ItemLimit getLimitBuffer(Context context) {
        // Returns a new ItemLimit built from the stored LimitItems value on each call, with
        // limitItems as the fallback.
        long storedItems = (Long)PreferenceUtil.getValue(context, "LimitItems", limitItems);
        return new ItemLimit(storedItems);
    }

    public static void setLimitItems(Context context, long value) {
        CommonUtil.logDebug("GlobalConfig", "---------------" + value);
        limitItems = value;
        limitBuffer = new ItemLimit(value);
        PreferenceUtil.putValue(context, "LimitItems", limitItems);
        CommonUtil.logDebug("GlobalConfig", "LimitItems:" + limitItems);
    }

    public static void setIntervalOverride(Context context, String key, long value) {
        intervalOverrides.put(key, value);
        PreferenceUtil.putValue(context, key, value);
        CommonUtil.logDebug("GlobalConfig", key + ":" + value);
    }

    public static String getOrCreateDeviceId(Context context) {
        try {
            // The id is stored in dcsdid.dat in the storage directory and reused once written.
            String idFile = getStorageDir(context) + "dcsdid.dat";
            String id = ReportFiles.readFileAsString(idFile, 50L);
            if (id == null || id.length() == 0) {
                // A random UUID with the dashes removed gives 32 hexadecimal characters.
                id = UUID.randomUUID().toString().replace("-", "");
                ReportFiles.writeFileString(idFile, id);
            }

            return id;
        } catch (Throwable e) {
            // Any error returns an empty string, and nothing is stored.
            return "";
        }
    }

    public static float getTimeZoneOffsetHours() {
        int offsetMilliseconds = TimeZone.getDefault().getRawOffset();
        // Converts milliseconds to hours: an offset of 19800000 ms gives 19800000 / 60 / 60 / 1000
        // = 5.5. getRawOffset leaves out daylight saving time.
        return (float)offsetMilliseconds / 60.0F / 60.0F / 1000.0F;
    }

    public static Context getAppContext() {
        return appContext;
    }

    // Falls back to the given context's application context without caching it.
    public static Context resolveContext(Context context) {
        if (appContext == null) {
            CommonUtil.logDebug("GlobalConfig", "applicationContext is null");

            try {
                context = context.getApplicationContext();
            } catch (Throwable e) {
            }

            return context;
        }

        return appContext;
    }
}
