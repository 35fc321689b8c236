package com.qihoo.qpush.report.persist;

import android.content.Context;

import com.qihoo.qpush.report.ReportConfig;
import com.qihoo.qpush.report.storage.CommonUtil;
import com.qihoo.qpush.report.storage.DateStore;
import com.qihoo.qpush.report.storage.GlobalConfig;
import com.qihoo.qpush.report.storage.LineFile;
import com.qihoo.qpush.report.storage.ReportFiles;
import com.qihoo.qpush.report.upload.ReportUploader;

import java.io.File;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The stored reports: one JSON line each ({"header":device,"event":event}) in the app key's file.
 * dispatch posts the oldest lines, up to the package size, and drops them once the server has
 * them.
 */
public class ReportDispatcher {
	private static final Object LOCK = new Object();

	private static String dataPath(Context context) {
		return ReportFiles.getCacheDir(context) + CommonUtil.getAppKey(context);
	}

	/** With limited set, nothing is added once the file holds the maximum backup size. */
	public static boolean save(Context context, JSONObject device, JSONObject event, boolean limited) {
		synchronized (LOCK) {
			try {
				String path = dataPath(context);
				if (limited && new File(path).length() > GlobalConfig.getMaxBackupSize()) {
					return false;
				}
				JSONObject line = new JSONObject();
				line.put("header", device);
				line.put("event", event);
				return new LineFile(path).appendLine(CommonUtil.toUtf8Bytes(line.toString()));
			} catch (Throwable t) {
				CommonUtil.logException("ReportDispatcher", "save", t);
				return false;
			}
		}
	}

	public static boolean isEmpty(Context context) {
		synchronized (LOCK) {
			LineFile file = new LineFile(dataPath(context));
			int lines = file.getLineCount();
			file.close();
			return lines == 0;
		}
	}

	public static boolean isUploadSuspended(Context context) {
		return ReportConfig.isDisabled(context) || isEmpty(context);
	}

	public static boolean dispatch(Context context) {
		synchronized (LOCK) {
			LineFile file = new LineFile(dataPath(context));
			try {
				int lines = file.getLineCount();
				JSONArray batch = new JSONArray();
				int count = 0;
				long size = 0;
				while (count < lines && (count == 0 || size < GlobalConfig.getPackageMaxSize())) {
					byte[] line = file.readLine(count++);
					size += line.length;
					if (line.length > 0) {
						batch.put(new JSONObject(CommonUtil.bytesToUtf8(line)));
					}
				}
				if (count == 0) {
					return true;
				}
				JSONObject payload = new JSONObject();
				payload.put("appkey", CommonUtil.getAppKey(context));
				payload.put("data", batch);
				if (!ReportUploader.upload(context, GlobalConfig.reportUrl, payload, false)) {
					return false;
				}
				file.discardFirstLines(count);
				DateStore.markDate(context, DateStore.DateKey.LastSendDate.name());
				return true;
			} catch (Throwable t) {
				CommonUtil.logException("ReportDispatcher", "dispatch", t);
				return false;
			} finally {
				file.close();
			}
		}
	}
}
