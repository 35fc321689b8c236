package com.qihoo.gamecenter.sdk.hook;

import com.qihoo.gamecenter.sdk.common.util.CommonLog;

/** The SDK's debug log: CommonLog under the name the share code uses. */
public class DebugLog extends CommonLog {
}
