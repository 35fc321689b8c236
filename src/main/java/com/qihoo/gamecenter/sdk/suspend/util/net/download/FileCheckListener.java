package com.qihoo.gamecenter.sdk.suspend.util.net.download;

/** Told where a download of key went; state 0 is a finished file at path. */
public interface FileCheckListener {
	boolean check(String path, String key, int state);
}
