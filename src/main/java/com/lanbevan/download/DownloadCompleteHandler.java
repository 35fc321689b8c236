/*
 * Finishes a download for DownloadManager. When Md5Utils.checkMd5 accepts the file at the task
 * path against the expected digest, the file replaces whatever sits at the target path built from
 * its name. A PostRunnable carrying this handler and the file name is then posted on the owner's
 * handler.
 */
package com.lanbevan.download;

import com.lanbevan.utils.FileUtils;
import com.lanbevan.utils.Md5Utils;
import com.lanbevan.utils.PathUtils;
import com.lanbevan.utils.downloader.DownloadCallback;
import com.lanbevan.utils.downloader.DownloadTask;

import java.io.File;

class DownloadCompleteHandler implements DownloadCallback {
    final String md5;
    final boolean force;
    final DownloadManager owner;

    DownloadCompleteHandler(DownloadManager owner, String md5, boolean force){
        this.owner = owner;
        this.md5 = md5;
        this.force = force;
    }

    @Override
    public int onDownloadFinished(DownloadTask task, boolean hasBlock) {

        // A failed check leaves the file where it is and posts nothing, and 0 is returned in both
        // cases.
        if (Md5Utils.checkMd5(new File(task.path), md5)) {
            final String fileName = FileUtils.getFileName(task.path);
            final String targetPath = PathUtils.getTargetPath(fileName);
            FileUtils.delete(new File(targetPath));
            FileUtils.move(new File(task.path), new File(targetPath));
            FileUtils.delete(task.path);
            owner.handler.post(new PostRunnable(this, fileName));
        }
        return 0;
    }

    @Override
    public boolean shouldRetry(DownloadTask task) {
        return false;
    }

    @Override
    public int onProgress(DownloadTask task) {
        return 0;
    }

}
