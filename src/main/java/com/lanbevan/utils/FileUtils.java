package com.lanbevan.utils;

import android.text.TextUtils;

import java.io.File;

/** Hands on to com.qihoo.gamecenter.sdkdownload.utils.FileUtils, which holds the same file jobs. */
public class FileUtils {

    public static boolean exists(String path) {
        return com.qihoo.gamecenter.sdkdownload.utils.FileUtils.fileExists(path);
    }

    public static boolean chmod(File file, String mode) {
        return com.qihoo.gamecenter.sdkdownload.utils.FileUtils.chmod(file, mode);
    }

    /** The last part of a path or URL, without its query. */
    public static String getFileName(String path) {
        if (TextUtils.isEmpty(path)) {
            return path;
        }
        int query = path.indexOf('?');
        if (query >= 0) {
            path = path.substring(0, query);
        }
        return path.substring(path.lastIndexOf('/') + 1);
    }

    public static boolean delete(File file) {
        return file != null && file.isFile() && file.delete();
    }

    public static boolean delete(String path) {
        return com.qihoo.gamecenter.sdkdownload.utils.FileUtils.deleteFile(path);
    }

    public static boolean move(File from, File to) {
        File dir = to.getParentFile();
        if (dir != null && !dir.exists()) {
            dir.mkdirs();
        }
        return from.renameTo(to);
    }
}
