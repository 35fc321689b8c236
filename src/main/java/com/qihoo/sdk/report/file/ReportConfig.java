package com.qihoo.sdk.report.file;

import android.content.Context;

import com.qihoo.qpush.report.storage.GlobalConfig;
import com.qihoo.sdk.report.QHStatAgent;

/** This copy's name for GlobalConfig. */
public class ReportConfig {
	public static String reportDirName = GlobalConfig.persistenceDir;

	public static Context getContext() {
		return GlobalConfig.getAppContext();
	}

	public static long getTolerance(Context context) {
		return GlobalConfig.getReportTimerMaxTime(context);
	}

	public static String getPath(Context context, String name) {
		return GlobalConfig.getLockFile(context, name);
	}

	public static long getMaxCacheSize() {
		return GlobalConfig.getMaxBackupSize();
	}

	public static long getMinFreeSpace() {
		return GlobalConfig.getMinStorageSize();
	}

	public static long getWifiUploadThreshold(Context context, QHStatAgent.DataUploadLevel level) {
		return GlobalConfig.getWifiInterval(context, level.toIntervalType());
	}

	public static long get3GUploadThreshold(Context context, QHStatAgent.DataUploadLevel level) {
		return GlobalConfig.getG3Interval(context, level.toIntervalType());
	}

	public static long get4GUploadThreshold(Context context, QHStatAgent.DataUploadLevel level) {
		return GlobalConfig.getG4Interval(context, level.toIntervalType());
	}

	public static long getDefaultUploadThreshold(Context context, QHStatAgent.DataUploadLevel level) {
		return GlobalConfig.getG2Interval(context, level.toIntervalType());
	}

	public static long getConfigFlags(Context context) {
		return GlobalConfig.getFeedback(context);
	}

	public static String getSavedDeviceId(Context context) {
		return GlobalConfig.getM2(context);
	}

	public static void saveDeviceId(Context context, String deviceId) {
		GlobalConfig.setM2(context, deviceId);
	}

	public static long getReportDelay(Context context) {
		return GlobalConfig.getReportToSleepTimes(context);
	}
}
