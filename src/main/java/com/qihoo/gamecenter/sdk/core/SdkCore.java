package com.qihoo.gamecenter.sdk.core;

/** The SDK's running state: the platform it was started on, when the start names one. */
public class SdkCore {
	/** What the hosting platform tells of itself. */
	public interface Platform {
		/** Whether the game runs on the Dudai platform; null when it doesn't say. */
		Boolean isDudai();
	}

	private static final SdkCore INSTANCE = new SdkCore();

	public Platform platform;

	public static SdkCore getInstance() {
		return INSTANCE;
	}
}
