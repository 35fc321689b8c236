package com.qihoo.gamecenter.sdk.support.utils;

import com.qihoo.gamecenter.sdk.common.util.CommonLog;

/** The support part's log: CommonLog under the support files' name. */
public class Log2 extends CommonLog {

	public static int log(String tag, Object... msgs) {
		return debug(tag, msgs);
	}
}
