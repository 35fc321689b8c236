package com.lanbevan.utils;

import android.content.Context;

public class PathHelper {
    /** The app's private folder for downloads. */
    public static String getBasePath(Context context) {
        return context.getFilesDir().getAbsolutePath();
    }
}
