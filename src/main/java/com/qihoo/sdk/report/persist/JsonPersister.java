/*
 * Keeps a small key-value store as one JSONObject that is read from a per-app-key file when the
 * singleton is built and rewritten in full after every put. The file holds a single writeUTF
 * record, so readUTF recovers it from its length prefix. When no context or app key is available
 * yet, no path exists and reads and writes are skipped, leaving only the in-memory object. The
 * debug flag makes hasKey reload from disk first and turns every handled error into a
 * RuntimeException.
 */
package com.qihoo.sdk.report.persist;

import android.content.Context;

import com.qihoo.sdk.report.file.CommonUtil;
import com.qihoo.sdk.report.file.FileUtil;
import com.qihoo.sdk.report.file.ReportConfig;

import java.io.EOFException;
import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

public class JsonPersister {
	
	private static JsonPersister instance = new JsonPersister();

	public static JsonPersister getInstance() {
		return instance;
	}
	
	protected static boolean debug = false;

	protected JSONObject data;
	private JsonPersister() {
		load();
		if(data == null) {
			data = new JSONObject();
		}
	}
	
	protected String cachePath;
	/**
	 * The path is cached only once it is non-null, so a call made before the context and app key
	 * exist is retried on the next call.
	 */
	protected String getCachePath() {
		if(cachePath != null) return cachePath;
		
		Context context = ReportConfig.getContext();
		String appKey = CommonUtil.getAppKey(context);
		if(context != null && appKey != null) {
			cachePath = FileUtil.getDataPath(context) + "QHA_JSON_PERSISTER_" + appKey;
		}
		return cachePath;
	}
	
	protected File file;
	private RandomAccessFile openFile() {
		String cachePath = this.getCachePath();
		if(cachePath == null) return null;
		try {
			if(this.file == null) {
				this.file = new File(cachePath);
			}
			this.file.getParentFile().mkdirs();
			// Mode rws makes each write reach the device, together with file metadata, before the
			// call returns.
			return new RandomAccessFile(this.file, "rws");
		} catch (IOException e) {
			handleError(e);
		}
		return null;
	}

	protected void load() {
		read(debug);
	}
	
	protected void read(boolean ignoreDataNull) {
		RandomAccessFile raf = this.openFile();
		if(raf == null) return;
		String raw = null;
		try {
			raw = raf.readUTF();
		} catch(EOFException eof) {
		} catch (Exception e) {
			handleError(e);
		} finally {
			try {
				raf.close();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		// With ignoreDataNull set, an empty or missing record resets the store to a fresh empty
		// object; without it, the current data is kept.
		if(raw == null || raw.length() <= 0) {
			if(ignoreDataNull) {
				data = null;
			}
		} else {
			try {
				data = new JSONObject(raw);
			} catch (JSONException e) {
				handleError(e);
			}
		}
		if(data == null) {
			data = new JSONObject();
		}
	}
	
	protected void save() {
		if(data == null) return;
		
		RandomAccessFile raf = this.openFile();
		if(raf == null) return;
		
		try {
			// writeUTF starts at offset zero and does not truncate, so bytes left after a shorter
			// record are never read because readUTF stops at the length prefix; text over 65535
			// encoded bytes fails here and goes to handleError.
			raf.writeUTF(data.toString());
		} catch (Exception e) {
			handleError(e);
		} finally {
			try {
				raf.close();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
	
	protected boolean hasKey(String key) {
		if(JsonPersister.debug) {
			load();
		}
		
		return data != null && data.has(key);
	}
	
	public JsonPersister putString(String key, String val) {
		return this.put(key, val);
	}
	
	public String getString(String key) {
		if(!hasKey(key)) return null;
		
		try {
			return data.getString(key);
		} catch (JSONException e) {
			handleError(e);
		}
		
		return null;
	}
	
	public JsonPersister putLong(String key, long val) {
		return this.put(key, val);
	}
	
	public Long getLong(String key) {
		if(!hasKey(key)) return null;
		
		try {
			return data.getLong(key);
		} catch (JSONException e) {
			handleError(e);
		}
		
		return null;
	}
	
	/**
	 * The whole object is saved after each put, and a failed save is only reported, so the new
	 * value stays set in memory either way; a null value removes the key.
	 */
	public JsonPersister put(String key, Object value) {
		if(this.data == null) {
			this.data = new JSONObject();
		}
		try {
			if(this.file == null) {
				JSONObject pending = this.data;
				read(false);
				if(pending != this.data) {
					for(Iterator<String> it = pending.keys(); it.hasNext(); ) {
						String k = it.next();
						this.data.put(k, pending.get(k));
					}
				}
			}
			this.data.put(key, value);
			this.save();
		} catch (JSONException e) {
			handleError(e);
		}
		return this;
	}

	protected void handleError(Throwable t) {
		t.printStackTrace();
		CommonUtil.logError("QHA_JSON_PERSISTER", t.toString());
		if(JsonPersister.debug) {
			throw new RuntimeException(t);
		}
	}
}
