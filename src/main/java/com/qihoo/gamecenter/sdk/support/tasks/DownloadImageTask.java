/*
 * Downloads one image in the background through the shared HTTP executor and logs the outcome on
 * the UI thread. The executor's result string, or a validation message, is returned by
 * doInBackground and passed to onPostExecute, which hands it to logResult.
 */
package com.qihoo.gamecenter.sdk.support.tasks;

import android.content.Context;
import android.os.AsyncTask;
import android.text.TextUtils;

import com.qihoo.gamecenter.sdk.common.domain.HttpExecutor;
import com.qihoo.gamecenter.sdk.common.util.AppInfo;
import com.qihoo.gamecenter.sdk.support.utils.Log2;

/**
 * 下载图片的异步任务
 */
public final class DownloadImageTask extends AsyncTask<String, Integer, String> {
    private final static String LOG_TAG = "GCDownLoadImageTask";

    private HttpExecutor downloader;

    public DownloadImageTask(Context context) {
        this.downloader = HttpExecutor.getInstance(context);
    }

    /**
     * 下载图片
     *
     * @param params 参数列表, 其中params[0]为要下载的图片Url， params[1]为保存的路径
     * @return 失败或者成功的信息
     */
    @Override
    protected String doInBackground(String... params) {
        String url = AppInfo.getArg(0, params);
        String savePath = AppInfo.getArg(1, params);
        // Both the URL and the save path are required. If either one is empty, the task returns
        // this message and makes no request.
        if (TextUtils.isEmpty(url) || TextUtils.isEmpty(savePath)) {
            return "Url or savePath is null";
        }
        return downloader.downloadFile(url, savePath);
    }

    @Override
    protected void onPostExecute(String result) {
        logResult(result);
    }

    /**
     * This is the only place the outcome goes. A subclass can override it to act on the result
     * instead of only logging it.
     */
    protected void logResult(String result) {
        Log2.debug(LOG_TAG, result);
    }
}
