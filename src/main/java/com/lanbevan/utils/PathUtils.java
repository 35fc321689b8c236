package com.lanbevan.utils;

import java.io.File;

public class PathUtils {
    /** Where a finished download named fileName is kept. */
    public static String getTargetPath(String fileName) {
        return PathHelper.getBasePath(AppContext.getContext()) + File.separator + "apk" + File.separator + fileName;
    }
}
