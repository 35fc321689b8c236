/*
 * Keeps one JSON object of key/value settings in memory and mirrors it to a single per-app-key
 * file in the internal cache directory. Each put updates the object and then rewrites the whole
 * file. Reads come from memory, except in strict mode, where contains reloads the file before
 * every lookup. All file access goes through openFile, which resolves the path lazily; readFile
 * and writeFile store the JSON text in RandomAccessFile's modified-UTF format. Errors are logged
 * and swallowed unless strict is set, in which case they are rethrown.
 */
package com.qihoo.qpush.report.persist;

import android.content.Context;

import com.qihoo.qpush.report.storage.CommonUtil;
import com.qihoo.qpush.report.storage.GlobalConfig;
import com.qihoo.qpush.report.storage.ReportFiles;

import java.io.File;
import java.io.RandomAccessFile;
import java.util.Iterator;

import org.json.JSONObject;

/**
 * 使用JSON包装各种不支持的对象
 * 每个值是独立的，没有联动
 */
public class JsonPersister {
    /**
     * Defaults to false. While it is true, logError turns every logged error into a
     * RuntimeException, including read failures that happen inside load.
     */
    protected static boolean strict;//严格模式：每次读取前重新加载，出错时抛出异常
    /**
     * Created when the class initialises, so the first load may run before an app context exists.
     * In that case data starts as an empty object and the file path is resolved on a later access.
     */
    private static JsonPersister instance = new JsonPersister();
    protected String fileName;
    protected File file;
    protected JSONObject data;


    public static JsonPersister getInstance() {
        return instance;
    }

    private JsonPersister() {
        load();
        if (data == null) {
            data = new JSONObject();
        }
    }

    /**
     * Caches the path only once both the context and the app key are known. While either is null
     * it returns null and is retried on every call, so puts made before then stay only in memory.
     */
    protected String getFilePath() {
        if (fileName != null) {
            return fileName;
        }

        Context ctx = GlobalConfig.getAppContext();
        String appkey = CommonUtil.getAppKey(ctx);
        if (ctx != null && appkey != null) {
            fileName = ReportFiles.getInternalCachePath(ctx) + "QHA_JSON_PERSISTER_" + appkey;
        }
        return fileName;
    }

    /**
     * 打开文件，失败时返回null
     */
    private RandomAccessFile openFile() {
        String fileName = getFilePath();
        if (fileName == null) {
            return null;
        }

        try {
            if (file == null) {
                file = new File(fileName);
            }
            file.getParentFile().mkdirs();
            // Mode "rws" makes each write reach storage together with its metadata before
            // returning. The caller owns the returned handle and must close it.
            return new RandomAccessFile(file, "rws");
        } catch (Throwable t) {
            logError(t);
        }

        return null;
    }

    /**
     * 强行重新加载；strict模式下每次读取前都会重新加载
     */
    protected void load() {
        readFile(strict);
    }

    protected void readFile(boolean clearIfEmpty) {
        RandomAccessFile f = openFile();
        if (f == null) {
            return;
        }
        String content = null;
        try {
            // readUTF reads a two-byte length and then that many bytes, so bytes left at the end
            // of the file by an earlier, longer write are ignored. A new or empty file throws
            // EOFException here, which is only logged unless strict is set.
            content = f.readUTF();
        } catch (Throwable t) {
            logError(t);
        } finally {
            try {
                f.close();
            } catch (Throwable e) {
            }
        }

        // A parse failure keeps the previous in-memory object. Empty content clears it only when
        // clearIfEmpty is set, which happens when load runs in strict mode.
        if (content != null && content.length() > 0) {
            try {
                data = new JSONObject(content);
            } catch (Throwable t) {
                logError(t);
            }
        } else if (clearIfEmpty) {
            data = null;
        }

        if (data == null) {
            data = new JSONObject();
        }
    }

    /**
     * 写入到文件里。
     */
    protected void writeFile() {
        if (data == null) {
            return;
        }
        RandomAccessFile f = openFile();
        if (f == null) {
            return;
        }
        try {
            // Writes from offset 0 on every call. writeUTF throws if the encoded JSON exceeds
            // 65535 bytes, and that error is only logged.
            f.writeUTF(data.toString());
        } catch (Throwable t) {
            logError(t);
        } finally {
            try {
                f.close();
            } catch (Throwable e) {
            }
        }
    }

    protected boolean contains(String key) {
        if (strict) {
            load();
        }

        return data != null && data.has(key);
    }


    public JsonPersister putString(String key, String val) {
        return put(key, (Object) val);
    }

    public String getString(String key) {
        if (!contains(key)) {
            return null;
        }
        try {
            return data.getString(key);
        } catch (Throwable t) {
            logError(t);
            return null;
        }

    }

    /**
     * 一切保存的都依赖于put，这样保存之间没有联动
     */
    public JsonPersister putLong(String key, long val) {
        return put(key, (Object) val);
    }

    public Long getLong(String key) {
        if (!contains(key)) {
            return null;
        }
        try {
            // JSONObject throws if the stored value can't be read as a long, for example a
            // non-numeric string, and null is returned instead.
            return data.getLong(key);
        } catch (Throwable t) {
            logError(t);
        }
        return null;
    }

    /**
     * 保存并写入到json里和文件
     *
     * @param val 一定要是正确的类型
     */
    public JsonPersister put(String key, Object val) {
        if (data == null) {
            data = new JSONObject();
        }

        try {
            if (file == null) {
                JSONObject pending = data;
                readFile(false);
                if (pending != data) {
                    for (Iterator<String> it = pending.keys(); it.hasNext(); ) {
                        String k = it.next();
                        data.put(k, pending.get(k));
                    }
                }
            }
            // JSONObject.put throws on non-finite doubles such as NaN; in that case writeFile is
            // skipped and the file keeps its old content.
            data.put(key, val);
            writeFile();
        } catch (Throwable e) {
            logError(e);
        }
        return this;
    }


    protected void logError(Throwable t) {
        CommonUtil.logError("QHA_JSON_PERSISTER", t.toString());
        if (strict) {
            throw new RuntimeException(t);
        }
    }

}
