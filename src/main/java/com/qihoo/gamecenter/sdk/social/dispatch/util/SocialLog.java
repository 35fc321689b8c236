package com.qihoo.gamecenter.sdk.social.dispatch.util;

import com.qihoo.gamecenter.sdk.common.util.CommonLog;

/** The social dispatcher's log: its messages go to the SDK's debug log. */
public final class SocialLog {
	private SocialLog() {
	}

	public static void log(String tag, Object... msgs) {
		CommonLog.debug(tag, msgs);
	}
}
