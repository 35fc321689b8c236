package com.qihoo.pushsdk.b;

import android.os.SystemClock;

import java.util.ArrayList;
import java.util.List;

/** The push servers the dispatch server gave for one network, with their age and failures. */
public class DispatcherEntry {
	/** A list older than this is fetched again. */
	private static final long MAX_AGE_MILLIS = 24 * 60 * 60 * 1000L;

	public List configList = new ArrayList();
	private int failCount;
	private long updateTime;

	public boolean isEmpty() {
		return configList.isEmpty();
	}

	public boolean isExpired() {
		return SystemClock.elapsedRealtime() - updateTime > MAX_AGE_MILLIS;
	}

	public int getFailCount() {
		return failCount;
	}

	public void setFailCount(int failCount) {
		this.failCount = failCount;
	}

	public void setUpdateTime(long updateTime) {
		this.updateTime = updateTime;
	}

	public void setConfigList(List configList) {
		this.configList = configList;
	}
}
