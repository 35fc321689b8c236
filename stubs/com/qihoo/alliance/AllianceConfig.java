package com.qihoo.alliance;

/** Stand-in for the alliance SDK (the wake-up SDK shared by allied apps): its settings. */
public class AllianceConfig {
	public static boolean debug;
}
