package com.qihoo.qpush.report;

/** Data kept in the reports. */
public class IoLog {
	public static class LocationInfo {
		public String latitude = "";
		public String longitude = "";
	}
}
