/*
 * Chooses where a download is stored. The target is a GameDownload folder under the app cache
 * directory, created on demand, and the file is named by the task's hash plus an extension taken
 * from the URL. resolveFilePath tries that plain name first and falls back to numbered variants.
 */
package com.qihoo.gamecenter.sdkdownload.task;

import android.text.TextUtils;

import com.qihoo.gamecenter.sdkdownload.task.model.DownloadTask;
import com.qihoo.gamecenter.sdkdownload.utils.AppContext;
import com.qihoo.gamecenter.sdkdownload.utils.DebugUtils;
import com.qihoo.gamecenter.sdkdownload.utils.FileUtils;
import com.qihoo.gamecenter.sdkdownload.utils.MimeUtils;

import java.io.File;

public class DownloadPathHelper  {

    static DownloadPathHelper instance = new DownloadPathHelper();
    public static DownloadPathHelper getInstance() {
        return instance;
    }

    /**
     * Needs task.hash and task.url to be set already. The plain name is used when its folder
     * passes FileUtils.checkWritable for task.requiredSize. Otherwise names _0 to _9 are tried,
     * e.g. abc.apk then abc_0.apk, and the first that is writable or absent wins. It returns null
     * when all ten exist and are unwritable.
     */
    public String resolveFilePath(DownloadTask task, boolean isCache, boolean caseInsensitive) {
        String downloadDir = getDownloadDirectory();
        String baseName = getBaseName(task);
        String fileExt = getExtension(task);
        String filename = downloadDir + "/" + baseName + fileExt;
        File targetFile = new File(filename);

        String parentDir = targetFile.getParent();
        if (FileUtils.checkWritable(parentDir, task.requiredSize)) {
            return filename;
        }

        // These numbered fallbacks test only the file itself, not free space.
        for (int i = 0; i < 10; ++i) {
            filename = downloadDir + "/" + baseName + "_" + i + fileExt;
            targetFile = new File(filename);
            if (targetFile.canWrite() || !targetFile.exists()) {
                return filename;
            }
        }
        DebugUtils.check(false);
        return null;
    }


    private String getCacheDirectory(DownloadTask task) {
        File dir = AppContext.getContext().getCacheDir();
        return dir.getAbsolutePath();
    }

    /**
     * 获取文件名
     */
    private String getBaseName(DownloadTask task) {

            // The hash alone is the name, so two tasks with the same hash resolve to the same
            // path.
            return task.hash;

    }

    private String getDirectoryName(DownloadTask task) {
            return "GameDownload";
    }

    /**
     * 根据url获取文件后缀,获取不到时默认为.apk
     */
    private String getExtension(DownloadTask task) {
        String url = task.url;
        // Falls back to .apk when MimeUtils finds no extension; the value is appended directly to
        // the hash, so it carries its own dot.
        String ext = MimeUtils.getExtension(url);
        if (TextUtils.isEmpty(ext)) {
            ext = ".apk";
        }
        return ext;
    }

    /**
     * 创建所需路径
     */
    public String getDownloadDirectory() {
        // Runs on every resolve, so the folder is recreated if it was removed.
        String rootDir = getCacheDirectory(null);
        String dir = getDirectoryName(null);
        createDirectory(rootDir, dir);
        return rootDir + "/" + dir;
    }

    public static void createDirectory(String baseDirectory, String childDirectory) {
        if (baseDirectory != null && childDirectory != null) {
            String dir = baseDirectory + "/" + childDirectory;
            File f = new File(dir);
            // Mode 755 is applied only when the folder is newly made, and an existing folder keeps
            // its mode; a null argument does nothing.
            if (!f.exists()) {
                f.mkdirs();
                FileUtils.chmod(f, "755");
            }
        }
    }
}
