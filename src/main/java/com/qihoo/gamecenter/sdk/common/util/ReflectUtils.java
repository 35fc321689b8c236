package com.qihoo.gamecenter.sdk.common.util;

/** {@link MethodUtil#invokeMethod} for calls that may be missing on a device: a failure gives null. */
public class ReflectUtils {
	public static Object invoke(Object objectCall, String methodName, Class<?>[] parameterTypes, Object[] args) {
		try {
			return MethodUtil.invokeMethod(objectCall, methodName, parameterTypes, args);
		} catch (Throwable e) {
			CommonLog.warn("ReflectUtils", methodName, " failed: ", e);
			return null;
		}
	}
}
