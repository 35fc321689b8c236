package com.qihoo.gamecenter.sdkdownload.utils;

import android.net.Uri;
import android.text.TextUtils;

public class MimeUtils {

    /** The extension of the URL's last path part, with its dot, or null. */
    public static String getExtension(String url) {
        String name = TextUtils.isEmpty(url) ? null : Uri.parse(url).getLastPathSegment();
        int dot = name == null ? -1 : name.lastIndexOf('.');
        return dot < 0 ? null : name.substring(dot);
    }
}
