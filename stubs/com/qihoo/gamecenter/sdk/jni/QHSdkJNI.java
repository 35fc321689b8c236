package com.qihoo.gamecenter.sdk.jni;

/**
 * Stand-in for the SDK's native library (libQHSdkJNI), which keeps one encrypted string (the login
 * cookies) in native memory for the process. Here it is held in Java.
 */
public class QHSdkJNI {
	private static String data;

	public static synchronized void setData_So(String value) {
		data = value;
	}

	public static synchronized String getData_So() {
		return data;
	}
}
