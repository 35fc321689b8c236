/*
 * Starts downloads as DownloadRunnable jobs on a shared executor and cancels them through the
 * stored Future. startDownload fills a new DownloadTask with url, hash and target path, resolving
 * a default path through DownloadPathHelper when none is given.
 */
package com.qihoo.gamecenter.sdkdownload.task;

import android.text.TextUtils;

import com.qihoo.gamecenter.sdk.common.util.HashUtil;
import com.qihoo.gamecenter.sdkdownload.task.model.DownloadTask;
import com.qihoo.gamecenter.sdkdownload.utils.AppContext;
import com.qihoo.gamecenter.sdkdownload.utils.download.DownloadListener;
import com.qihoo.gamecenter.sdkdownload.utils.download.DownloadRunnable;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class DownloadTaskManager {
    public static DownloadTaskManager instance = new DownloadTaskManager();
    DownloadExecutor executor = new DownloadExecutor();
    /**
     * 保存所有的任务
     */
    public List<DownloadTask> tasks = new ArrayList<DownloadTask>();

    private DownloadListener listener = null;

    /**
     * 保存所有的任务,通过url去索引
     */
    public Map<String, DownloadTask> tasksByUrl = new HashMap<String, DownloadTask>();

    public static DownloadTaskManager getInstance() {
        return instance;
    }

    /**
     * 开始下载
     */
    public DownloadTask startDownload(String url, String downloadPath, DownloadListener downloadListener) {
        DownloadTask task = new DownloadTask();
        task.url = url;
        // Set before path resolution because DownloadPathHelper names the file after the hash.
        task.hash = HashUtil.getHash(url);
        task.filePath = downloadPath;

        if (TextUtils.isEmpty(task.filePath)) {
            task.filePath = DownloadPathHelper.getInstance().resolveFilePath(task, false, false);
        }
        // Only a non-null listener replaces the stored one, while the runnable always receives the
        // argument exactly as passed, null included.
        if (downloadListener != null) {
            this.listener = downloadListener;
        }
        DownloadRunnable downloadRunnable = new DownloadRunnable(AppContext.getContext(), task, downloadListener);

        // The Future is kept on the task so cancelTask can later interrupt the job.
        task.future = this.executor.getExecutorService().submit(downloadRunnable);

        return task;
    }

    /**
     * 结束下载线程
     */
    public void cancelTask(DownloadTask task) {
        com.qihoo.gamecenter.sdkdownload.utils.Logger.log("");
        // Tasks with no Future or a finished one are left as they are; otherwise status becomes 3
        // and cancel(true) interrupts the running thread.
        if (null != task && null != task.future && !task.future.isDone()) {
            task.status = 3;
            task.future.cancel(true);
        }
    }
}
