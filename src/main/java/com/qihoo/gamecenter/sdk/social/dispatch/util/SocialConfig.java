package com.qihoo.gamecenter.sdk.social.dispatch.util;

/** The social dispatcher's switches. */
public final class SocialConfig {
	/** The pay codes (bit 0x400) go to the pay dispatcher. */
	public static boolean payEnabled = true;

	private SocialConfig() {
	}
}
