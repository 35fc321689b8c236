package com.qihoo.qpush.report.upload;

import android.content.Context;

import com.qihoo.qpush.report.storage.CommonUtil;

import java.net.HttpURLConnection;
import java.net.URLEncoder;

import org.json.JSONObject;

/** Posts a report, gzipped and base64-encoded, as the form field "data". */
public class ReportUploader {
	/** In the background when async is set (the answer is then not awaited). */
	public static boolean upload(final Context context, final String url, final JSONObject report, boolean async) {
		if (async) {
			new Thread(new Runnable() {
				@Override
				public void run() {
					post(context, url, report);
				}
			}).start();
			return true;
		}
		return post(context, url, report);
	}

	private static boolean post(Context context, String url, JSONObject report) {
		HttpURLConnection connection = null;
		try {
			String body = "appkey=" + URLEncoder.encode(CommonUtil.getAppKey(context), "UTF-8")
					+ "&data=" + URLEncoder.encode(CommonUtil.gzipBase64Text(report.toString()), "UTF-8");
			connection = CommonUtil.openHttpConnection(url, "POST", body, "UTF-8");
			return connection.getResponseCode() == HttpURLConnection.HTTP_OK;
		} catch (Throwable t) {
			CommonUtil.logException("ReportUploader", "upload", t);
			return false;
		} finally {
			if (connection != null) {
				connection.disconnect();
			}
		}
	}
}
