/*
 * Downloads one file from a URL on a background thread and hands the local path, or null, to a
 * callback on the main thread. The local name is built from the URL's hash plus a suffix, so a
 * repeated URL finds its earlier non-empty file and skips the network.
 */
package com.qihoo.gamecenter.gamepush.notification.b;

import android.content.Context;
import android.os.AsyncTask;
import android.text.TextUtils;

import com.qihoo.gamecenter.sdk.common.http.HttpExecutor;
import com.qihoo.gamecenter.sdk.common.util.CommonLog;
import com.qihoo.gamecenter.sdk.common.util.StorageUtil;

import java.io.File;

/**
 * 下载推送资源文件到本地，并回调本地文件路径
 */
public class PushSoundsDownloadTask extends AsyncTask<String, Void, String> {

    private Context context;
    private String url;
    /**
     * The constructor replaces this default; a null or empty suffix leaves the file with no
     * extension.
     */
    private String suffix = ".png";
    private DownloadCallback callback;

    public PushSoundsDownloadTask(Context context, String suffix,
                                  DownloadCallback callback) {
        this.context = context;
        this.suffix = suffix;
        this.callback = callback;
    }

    private String buildFilePath(Context context, String url, String suffix) {
        if (context == null || TextUtils.isEmpty(url)) {
            return null;
        }
        String filePath = null;
        // The file name is the absolute hash code of the URL, e.g. a hash of -12345 with ".mp3"
        // gives "12345.mp3".
        String fileName = String.valueOf(Math.abs(url.hashCode()));
        if (!TextUtils.isEmpty(suffix)) {
            fileName += suffix;
        }

        // 可用空间超过1MB时使用存储目录，否则使用缓存目录
        if (StorageUtil.getAvailableStorageSize() > 1048576L) {
            filePath = PushUtils.getStorageBaseDir(context)
                    + File.separator
                    + "pushsdk"
                    + File.separator;
        } else {
            filePath = context.getCacheDir()
                    + File.separator
                    + "pushsdk"
                    + File.separator;
        }

        filePath = filePath + fileName;        // .../pushsdk/<hash><suffix>

        return filePath;
    }

    private static String TAG = "PushSoundsDownloadUtils";

    @Override
    protected String doInBackground(String... params) {
        return downloadFile(params);
    }

    @Override
    protected void onPostExecute(String result) {
        deliverResult(result);
    }

    /**
     * Rejects a null context, no arguments, or a blank first URL; only params[0] is used. A
     * non-empty file already at the path is returned without downloading. Otherwise any empty
     * leftover is deleted, the file is fetched, and the path is returned only if a non-empty file
     * now exists. Any exception is logged and gives null.
     */
    protected String downloadFile(String... params) {
        if (context == null || params == null || 1 > params.length
                || 1 > params[0].trim().length()) {
            CommonLog.debug(TAG,
                    "params is invalide ,so  return  in  doInBackground()");
            return null;
        }
        String result = null;
        url = params[0];

        try {
            String filePath = buildFilePath(context, url, suffix);

            if (TextUtils.isEmpty(filePath)) {
                return result;
            }

            File file = new File(filePath);

            if (file.exists() && file.length() > 0) {
                result = filePath;
                return result;
            }
            file.delete();
            HttpExecutor.downloadFile(url, filePath, true);
            file = new File(filePath);
            if (file.exists() && file.length() > 0) {
                result = filePath;
            }
        } catch (Exception e) {
            CommonLog.error(TAG, e.toString());
        }
        return result;
    }

    protected void deliverResult(String result) {
        super.onPostExecute(result);
        // The callback must not be null, and it receives null for every failure.
        callback.onDownloadFinished(result);
    }
}
