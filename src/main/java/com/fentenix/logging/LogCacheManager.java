/*
 * Keeps analytics data as files under the AppState cache directory: a head subdirectory with one
 * JSON header per session and an event subdirectory with the session's appended event records,
 * each file named after SdkSession.sessionId. writeHeader and logEvent append through
 * appendToFile; the readers find the current session's files by a sessionId substring in the name.
 * collectPendingReports pairs event files of earlier sessions with same-named headers and builds
 * maps of fileName and data. The delete helpers prune by name substring, and checkExpiry clears
 * queued reports after 30 days. SdkSession.sessionId must be set before any of these run.
 */
package com.fentenix.logging;

import com.fentenix.analytics.data.DeviceInfoCollector;
import com.fentenix.analytics.data.EventRecord;
import com.fentenix.analytics.data.ReportUploader;
import com.fentenix.common.AppState;
import com.fentenix.common.IoUtil;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.RandomAccessFile;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LogCacheManager {

	private static LogCacheManager instance = null;

	public static synchronized LogCacheManager getInstance() {
		if (instance == null) {
			synchronized (LogCacheManager.class) {
				if (instance == null) {
					instance = new LogCacheManager();
				}
			}
		}
		return instance;
	}

	/**
	 * Reads at most 200 lines, stopping early at end of stream; blank lines are skipped but still
	 * use one of the 200 reads. Each non-blank line must parse as a JSONObject, or the
	 * JSONException reaches the caller. Example: 3 object lines, one blank line and 250 more
	 * object lines yield 3 + 196 = 199 objects.
	 */
	public static JSONArray readJsonLines(BufferedReader bufferedReader)
			throws IOException, JSONException {
		JSONArray nearbyQidsJson = new JSONArray();
		String jsonline = null;
		for (int i = 0; i < 200; i++) {
			jsonline = bufferedReader.readLine();
			if (jsonline == null) {
				break;
			}
			if (jsonline.length() > 0) {
				nearbyQidsJson.put(new JSONObject(jsonline));
			}
		}
		return nearbyQidsJson;
	}

	/**
	 * Returns the file's lines joined with no separator, or "" for a null, empty or unreadable
	 * file.
	 */
	protected String readFileText(File file) {

		InputStreamReader in = null;
		String readline = "";
		String res = "";
		if (file != null && file.length() != 0) {
			try {
				in = new FileReader(file);
				BufferedReader reader = new BufferedReader(in);
				StringBuffer sb = new StringBuffer();
				while ((readline = reader.readLine()) != null) {
					sb.append(readline);
				}
				res = sb.toString();
				in.close();
				reader.close();
			} catch (IOException e) {
				res = "";
			}
		} else {
			res = "";
		}

		return res;
	}

	protected void deleteHeadFilesContaining(String s) {
		File H = getHeadDir();
		if (H != null && H.exists() && H.listFiles() != null
				&& H.listFiles().length > 0) {
			for (File f : H.listFiles()) {
				if (f.exists() && f.getName().contains(s)) {
					f.delete();
				}
			}
		}
	}

	/**
	 * Appends message to parentDir/filename, creating missing parent directories and the file.
	 * Mode "rwd" writes content synchronously to storage, and the seek to the current length makes
	 * each write an append; bytes use the platform default charset. parentDir must be non-null
	 * because its path is read before the try; every later exception is swallowed, so a failed
	 * write is silent.
	 */
	public void appendToFile(String message, File parentDir, String filename) {
		String filePath = parentDir.getPath() + File.separator + filename;
		try {
			File messageFile = new File(filePath);
			if (!messageFile.exists()) {
				messageFile.getParentFile().mkdirs();
				messageFile.createNewFile();
			}
			RandomAccessFile raf = new RandomAccessFile(messageFile, "rwd");
			try {
				raf.seek(messageFile.length());
				raf.write(message.getBytes());
			} finally {
				raf.close();
			}
		} catch (Exception e) {
		}
	}

	protected void logEvent(String eventId, String eventLabel, Map map) {
		String line = new EventRecord(eventId, eventLabel, map).toJson();

		File rootDir = AppState.getInstance().getCacheDir();
		// A relative path, so each session writes its own event/<sessionId>.log under the cache
		// directory.
		File subDir = new File("event" + File.separator + SdkSession.sessionId + ".log");
		appendToFile(line, rootDir, subDir.getPath());

	}

	/**
	 * Returns the first cache-directory entry whose name contains "event", matched by substring
	 * rather than exact name, or null.
	 */
	public File getEventDir() {
		File dirParent = AppState.getInstance().getCacheDir();
		if (dirParent != null && dirParent.exists()) {
			if (dirParent.listFiles() != null
					&& dirParent.listFiles().length > 0) {
				for (File fl : dirParent.listFiles()) {
					if (fl.exists() && fl.getName().contains("event")) {
						return fl;
					}
				}
			}
		}
		return null;
	}

	protected void deleteEventFilesContaining(String s) {
		File EV = getEventDir();
		if (EV != null && EV.exists() && EV.listFiles() != null
				&& EV.listFiles().length > 0) {
			for (File fo : EV.listFiles()) {
				if (fo.exists() && fo.getName().contains(s)) {
					fo.delete();
				}
			}
		}
	}

	public File getHeadDir() {
		File dirParent = AppState.getInstance().getCacheDir();
		if (dirParent != null && dirParent.exists()) {
			if (dirParent.listFiles() != null
					&& dirParent.listFiles().length > 0) {
				for (File fl : dirParent.listFiles()) {
					if (fl.exists() && fl.getName().contains("head")) {
						return fl;
					}
				}
			}
		}
		return null;
	}

	public void checkExpiry() {
		AppState appState = AppState.getInstance();
		// Once 2,592,000,000 ms (30 × 86,400,000) have passed since the stored timestamp, the
		// uploader's queue is cleared and the timestamp restarts.
		long timeStamp = appState.getTimestamp();
		// 30 days
		if ((System.currentTimeMillis() - timeStamp) >= 2592000000L) {
			ReportUploader.getInstance().clear();
			appState.resetTimestamp();
		}
	}

	protected void writeHeader() {
		// JSON errors are ignored, so a partly filled header is still written; the values come
		// from providers SdkSession stores, which must be set beforehand.
		JSONObject jo = new JSONObject();
		try {
			jo.put("header", SdkSession.listener.getHeader());
			jo.put("DeviceInfo",
					DeviceInfoCollector.getInstance().getDeviceInfo());
			jo.put("AppInfo", SdkSession.config.getAppInfo());
			jo.put("UserInfo", SdkSession.callback.getUserInfo());
		} catch (JSONException e) {
			// ignore
		}
		File rootDir = AppState.getInstance().getCacheDir();
		File subDir = new File("head" + File.separator + SdkSession.sessionId + ".log");
		appendToFile(jo.toString(), rootDir, subDir.getPath());
	}

	public boolean hasEventFiles() {
		// Unlike getEventDir, this checks only the exact event subdirectory, and the current
		// session's own file counts as present.
		File ev = new File(AppState.getInstance().getCacheDir() + File.separator + "event");
		if (ev.exists()) {
			if (ev.listFiles() != null && ev.listFiles().length > 0) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Finds the current session's event file by sessionId substring; null when there is none.
	 */
	public File getEventLogFile() {

		File EV = getEventDir();
		if (EV != null && EV.exists()) {
			if (EV.listFiles() != null && EV.listFiles().length > 0) {
				for (File fo : EV.listFiles()) {
					if (fo.exists() && fo.getName().contains(SdkSession.sessionId)) {
						return fo;
					}
				}
			}
		}
		return null;
	}

	/**
	 * Deletes every header file whose name lacks the current session id, leaving only this
	 * session's.
	 */
	protected void deleteStaleHeadFiles() {
		File H = getHeadDir();
		if (H != null && H.exists() && H.listFiles() != null
				&& H.listFiles().length > 0) {
			for (File f : H.listFiles()) {
				if (f.exists() && !f.getName().contains(SdkSession.sessionId)) {
					f.delete();
				}
			}
		}
	}

	protected void deleteStaleEventFiles() {
		File EV = getEventDir();
		if (EV != null && EV.exists() && EV.listFiles() != null
				&& EV.listFiles().length > 0) {
			File[] files = EV.listFiles();
			for (File fo : files) {
				if (fo.exists() && !fo.getName().contains(SdkSession.sessionId)) {
					fo.delete();
				}
			}
		}
	}

	/**
	 * Returns the text of the first non-empty header file for the current session, or "" when
	 * there is none.
	 */
	public String readHeadContent() {
		File H = getHeadDir();
		File[] files;
		if (H != null && H.exists()) {
			files = H.listFiles();
			if (files == null) {
				return "";
			}
			for (int i = 0; i < files.length; i++) {
				if (files[i] != null && files[i].exists()
						&& files[i].length() != 0
						&& files[i].getName().contains(SdkSession.sessionId)) {
					return readFileText(files[i]);
				}
			}
		}
		return "";
	}

	/**
	 * Any failure, including no event file for this session, returns null instead of throwing.
	 */
	public JSONArray readEventArray() {
		File eventLog = getEventLogFile();
		try {
			BufferedReader bufferedReader = new BufferedReader(new FileReader(
					eventLog));
			try {
				JSONArray eventArray = null;
				eventArray = LogCacheManager.readJsonLines(bufferedReader);
				return eventArray;
			} finally {
				IoUtil.closeQuietly(bufferedReader);
			}
		} catch (Exception e) {
			return null;
		}
	}

	// Pairs each event log of an earlier session with its header file of the same name.
	public ArrayList collectPendingReports() {
		// Returns null when either directory is missing or unlistable, or when there are fewer
		// than two event files, and never pairs the current session's file. Example: event files
		// 100.log and 200.log, session 200 and head/100.log give one map with fileName 100.log and
		// data holding that header plus its events.
		File eventRoot = getEventDir();
		File headRoot = getHeadDir();
		if (eventRoot != null && eventRoot.exists() && eventRoot.isDirectory()) {
			File[] eventFiles = eventRoot.listFiles();
			File[] headFiles = headRoot != null ? headRoot.listFiles() : null;
			if (headFiles == null) {
				return null;
			}
			if (eventFiles != null && eventFiles.length > 1) {
				ArrayList items = new ArrayList();
				for (int i = 0; i < eventFiles.length; i++) {
					File currentEventFile = eventFiles[i];
					if (currentEventFile == null || !currentEventFile.exists()
							|| currentEventFile.length() == 0) {
						continue;
					}
				String name = currentEventFile.getName();
					if (!name.contains(SdkSession.sessionId)) {
						for (int j = 0; j < headFiles.length; j++) {
							File currentHeaderFile = headFiles[j];
							if (currentHeaderFile == null
									|| !currentHeaderFile.exists()
									|| currentHeaderFile.length() == 0) {
								continue;
							}
							if (name.equals(currentHeaderFile.getName())) {
								JSONObject messageJson;
								String message = this
										.readFileText(currentHeaderFile);
								try {
									messageJson = new JSONObject(message);
									BufferedReader reader = new BufferedReader(
											new FileReader(currentEventFile));
									try {
										JSONArray eventJson = LogCacheManager
												.readJsonLines(reader);
										// EventArray is added only when the event file yielded at
										// least one object.
										if (eventJson != null && eventJson.length()>0) {
											messageJson.put("EventArray",
													eventJson);
										}
									} finally {
										IoUtil.closeQuietly(reader);
									}

									HashMap collectReport = new HashMap();
									collectReport.put("fileName",
											currentHeaderFile.getName());
									collectReport.put("data",
											messageJson.toString());
									items.add(collectReport);
									break;
								} catch (Exception e) {
									// A header or event file that fails to parse ends the search
									// for this event file, so it is left out of the result.
									break;
								}

							}
						}
					}
				}
				return items;
			}
		}
		return null;
	}
}
