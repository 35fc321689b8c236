package com.qihoo.gamecenter.sdk.common;

import android.content.Context;

import java.io.File;

public final class PathUtil {
	/** The result a function gives when it can't run; %s is the reason. */
	public static final String FORMAT_MESSAGE = "{\"errno\":-1,\"errmsg\":\"%s\"}";

	private PathUtil() {
	}

	/** The folder the SDK keeps its modules' files in, ending with a separator. */
	public static String getBaseFolder(Context context) {
		return context.getFilesDir().getAbsolutePath() + File.separator;
	}
}
