package com.qihoo.gamecenter.sdk.common.diagnose;

/** What a network diagnosis is asked about. */
public class DiagnoseNotice {
	public static class Info {
		public String url;
		public String message;
	}
}
