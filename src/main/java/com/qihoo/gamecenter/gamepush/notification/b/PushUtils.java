package com.qihoo.gamecenter.gamepush.notification.b;

import android.content.Context;

import java.io.File;

public class PushUtils {

    /** The app's own external files folder, or its files folder when there is none. */
    public static String getStorageBaseDir(Context context) {
        File dir = context.getExternalFilesDir(null);
        return (dir != null ? dir : context.getFilesDir()).getAbsolutePath();
    }
}
