package com.qihoo.gamecenter.sdk.pay.util;

import com.qihoo.gamecenter.sdk.common.util.DebugFlags;

/** The pay module's log, on the {@link DebugFlags} pattern of the other modules' logs. */
public class PayLog {
    public static void debug(String tag, Object... msg) {
        DebugFlags.debug("PayModule.", tag, msg);
    }

    public static void d(String tag, Object... msg) {
        debug(tag, msg);
    }

    public static void info(String tag, Object... msg) {
        DebugFlags.info("PayModule.", tag, msg);
    }

    public static void warn(String tag, Object... msg) {
        DebugFlags.warn("PayModule.", tag, msg);
    }

    public static void error(String tag, Object... msg) {
        DebugFlags.error("PayModule.", tag, msg);
    }
}
