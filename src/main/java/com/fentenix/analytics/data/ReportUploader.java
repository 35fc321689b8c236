package com.fentenix.analytics.data;

import com.fentenix.logging.LogCacheManager;
import com.fentenix.logging.SessionConfig;

import java.io.File;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Map;

/** Sends the cached reports of earlier sessions to the log server; a sent report's files are deleted. */
public class ReportUploader {
	private static final ReportUploader instance = new ReportUploader();

	public static ReportUploader getInstance() {
		return instance;
	}

	public synchronized void upload() {
		ArrayList reports = LogCacheManager.getInstance().collectPendingReports();
		if (reports == null) {
			return;
		}
		for (Object item : reports) {
			Map report = (Map) item;
			if (post((String) report.get("data"))) {
				delete((String) report.get("fileName"));
			}
		}
	}

	/** Drops every cached report of an earlier session, sent or not. */
	public synchronized void clear() {
		ArrayList reports = LogCacheManager.getInstance().collectPendingReports();
		if (reports != null) {
			for (Object item : reports) {
				delete((String) ((Map) item).get("fileName"));
			}
		}
	}

	private void delete(String fileName) {
		LogCacheManager cache = LogCacheManager.getInstance();
		new File(cache.getHeadDir(), fileName).delete();
		new File(cache.getEventDir(), fileName).delete();
	}

	private boolean post(String data) {
		try {
			String url = System.getProperty("mmm.server", "http://localhost:8360") + "/log/upload?appid="
					+ URLEncoder.encode(String.valueOf(SessionConfig.reportAppId), "UTF-8") + "&channel="
					+ URLEncoder.encode(String.valueOf(SessionConfig.channel), "UTF-8");
			HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
			conn.setConnectTimeout(15000);
			conn.setReadTimeout(15000);
			conn.setDoOutput(true);
			conn.setRequestProperty("Content-Type", "application/json");
			try (OutputStream out = conn.getOutputStream()) {
				out.write(data.getBytes("UTF-8"));
			}
			return conn.getResponseCode() == 200;
		} catch (Exception e) {
			return false;
		}
	}
}
