package com.qihoo.gamecenter.sdkdownload.utils;

import com.qihoo.gamecenter.sdk.common.util.CommonLog;

public class Logger {

    public static void log(String msg) {
        CommonLog.debug("sdkdownload", msg);
    }
}
