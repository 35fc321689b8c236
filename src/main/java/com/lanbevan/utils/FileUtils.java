package com.lanbevan.utils;

import android.text.TextUtils;

import java.io.File;

// Join later: com.qihoo.gamecenter.sdkdownload.utils.FileUtils has fileExists/chmod/deleteFile.
public class FileUtils {

    public static boolean exists(String path) {
        return !TextUtils.isEmpty(path) && new File(path).exists();
    }

    public static boolean chmod(File file, String mode) {
        try {
            if (file != null && file.exists()) {
                Runtime.getRuntime().exec(new String[] {"chmod", mode, file.getAbsolutePath()});
                return true;
            }
        } catch (Exception e) {
            Logger.d("FileUtils", "chmod " + e);
        }
        return false;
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
        return !TextUtils.isEmpty(path) && delete(new File(path));
    }

    public static boolean move(File from, File to) {
        File dir = to.getParentFile();
        if (dir != null && !dir.exists()) {
            dir.mkdirs();
        }
        return from.renameTo(to);
    }
}
