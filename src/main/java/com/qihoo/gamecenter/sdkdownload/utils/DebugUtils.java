package com.qihoo.gamecenter.sdkdownload.utils;

import com.qihoo.gamecenter.sdk.common.util.CommonLog;

public class DebugUtils {

    public static boolean isDebug() {
        return CommonLog.isDebug();
    }

    public static void log(String tag, String msg) {
        CommonLog.debug(tag, msg);
    }

    public static void check(boolean condition) {
        if (!condition) {
            CommonLog.error("DebugUtils", "check failed");
        }
    }
}
