package com.zentero.qcoinpay.utils;

public class DeviceConfig {
	/** Asset path of the packed images; QcoinUtil.setResFullPath sets it. */
	public static String resourcePath;
}
