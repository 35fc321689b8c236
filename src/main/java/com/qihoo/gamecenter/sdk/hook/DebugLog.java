package com.qihoo.gamecenter.sdk.hook;

import com.qihoo.gamecenter.sdk.common.util.DebugFlags;

/** The SDK's debug log, on the {@link DebugFlags} pattern of the modules' logs. */
public class DebugLog {
    public static void log(String tag, Object... msg) {
        DebugFlags.debug("", tag, msg);
    }

    public static void debug(String tag, Object... msg) {
        log(tag, msg);
    }

    public static void d(String tag, Object... msg) {
        log(tag, msg);
    }
}
