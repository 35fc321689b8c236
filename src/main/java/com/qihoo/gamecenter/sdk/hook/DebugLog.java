package com.qihoo.gamecenter.sdk.hook;

import com.qihoo.gamecenter.sdk.common.util.CommonLog;

/** The SDK's debug log: CommonLog under the name the share and pay code use. */
public class DebugLog extends CommonLog {
    public static int log(String tag, Object... msgs) {
        return debug(tag, msgs);
    }
}
