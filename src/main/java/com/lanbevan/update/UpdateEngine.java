/*
 * Singleton that registers named update tasks under increasing ids and runs each one as a
 * QueryTask on the TaskExecutor's executor. It routes the checked results into UpdateInfoStore. A
 * task counts as valid only while its callback is set, and removeTask and QueryRunnable both clear
 * it, which stops later result delivery. Download state changes with status 200, autoInstall set
 * and type 1 hand the package to Downloader for installation.
 */
package com.lanbevan.update;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.lanbevan.Downloader;
import com.lanbevan.core.UpdateListener;
import com.lanbevan.core.bean.DownloadInfo;
import com.lanbevan.model.UpdateInfo;
import com.lanbevan.utils.AppContext;
import com.lanbevan.utils.Logger;
import com.lanbevan.utils.log.InstallLogger;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class UpdateEngine implements UpdateListener {

    UpdateInfoStore infoStore = new UpdateInfoStore();
    Handler handler = new Handler(Looper.getMainLooper());
    private static UpdateEngine instance = new UpdateEngine();
    private int nextId;
    private String tag = "UpdateEngine";
    private TaskExecutor executor = new TaskExecutor();
    private List tasks = new ArrayList();

    public static UpdateEngine getInstance() {
        return instance;
    }

    /**
     * @param context no use
     */
    public void init(Context context) {
    }

    /**
     * Ids start at 0 and grow by one per call, and removeTask never hands them back for reuse.
     */
    public int addTask(String taskName, UpdateCallback callback) {

        UpdateTask updateTask = new UpdateTask();
        updateTask.name = taskName;
        updateTask.id = nextId++;
        updateTask.callback = callback;
        tasks.add(updateTask);
        return updateTask.id;
    }

    public void removeTask(int id) {
        UpdateTask updateTask = null;
        if (tasks != null && tasks.size() > 0) {
            Iterator iterator = tasks.iterator();

            while (iterator.hasNext()) {
                UpdateTask destTask = (UpdateTask) iterator.next();

                if (destTask.id == id) {
                    updateTask = destTask;
                    break;
                }
            }
        }

        // Nulling the callback before removal makes any pending QueryRunnable for this task skip
        // delivery, because isTaskValid then fails.
        if (updateTask != null) {
            updateTask.callback = null;
            tasks.remove(updateTask);
        }

    }

    /**
     * An unknown id does nothing, and context is not used.
     */
    public void startTask(Context context, int id) {
        UpdateTask updateTask = null;
        if (tasks != null && tasks.size() > 0) {
            Iterator iterator = tasks.iterator();

            while (iterator.hasNext()) {
                UpdateTask destTask = (UpdateTask) iterator.next();

                if (destTask.id == id) {
                    updateTask = destTask;
                    break;
                }
            }
        }

        if (updateTask != null) {
            runTask(updateTask);
        }
    }

    private void runTask(UpdateTask task) {
        Logger.check(task != null);
        if (task != null) {
            // One-element array starting at false, handed to QueryTask; checkUpdateResult later
            // reads results[0].
            Boolean[] results = {false};
            QueryTask queryTask = new QueryTask(this, task, results);
            executor.getExecutor().submit(queryTask);
        }
    }

    /**
     * Calls the callback's onCheck first. Code 2 leads to onResult(false, 2, ...) only when
     * results[0] is true, and any other code saves the first entry of task.infos.
     */
    void checkUpdateResult(UpdateTask task, Boolean[] results) {
        Logger.d(tag, task.name + ": onQueryUpdateInfoSucess");

        int code = task.callback.onCheck(task, results);
        if (code == 2) {
            if (results[0]) {
                task.callback.onResult(false, 2, task, null);
            }
        } else {
            // 保存更新信息
            infoStore.save(task.infos.get(0));
        }
    }

    @Override
    public void onDownloadStateChange(DownloadInfo task, boolean forUpdate) {
        if (task == null) {
            return;
        }
        Logger.d(tag, "onDownloadChange " + task.status + " " + task.downloadedSize + " " + task.totalSize + " "
                + task.sourceUrl);

        if (task != null && task.status == 200 && task.autoInstall && task.type == 1) {

            InstallLogger.log("INSTALL: begin");
            Downloader.getInstance().install(AppContext.getContext(), task);
        }
    }

    @Override
    public void onDownloadComplete(DownloadInfo task) {

    }

    final boolean isTaskValid(UpdateTask task) {

        return (task != null) && (task.callback != null);
    }

    /**
     * Stores the info directly without running any query, and returns what UpdateInfoStore.save
     * returns.
     */
    public boolean handleUpdateInfo(UpdateInfo info) {
        return infoStore.save(info);
    }
}
