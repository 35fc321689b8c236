/*
 * Invokes a method by name through reflection, private ones included; getDeclaredMethod finds only
 * methods declared on the object's own runtime class, not inherited ones.
 */
package com.qihoo.gamecenter.sdk.common.util;

import java.lang.reflect.Method;

public class MethodUtil {

	@SuppressWarnings({ "rawtypes", "unchecked" })
	public static Object invokeMethod(Object objectCall, String methodName,
			Class[] parameterTypes, Object[] args) {
		try {
			Class c = objectCall.getClass();
			Method method = c.getDeclaredMethod(methodName, parameterTypes);
			method.setAccessible(true);
			CommonLog.debug("MethodUtil", "objectCall=", c.getName(), "->", methodName , " CALLED");
			return method.invoke(objectCall, args);
		} catch (Throwable e) {
			// sneakyThrow never returns; the throw keyword is there only because the compiler
			// requires a return.
			throw sneakyThrow(e);
		}
	}

	// Rethrows any throwable, checked or not, without wrapping it
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
		throw (T) thrown;
	}
}
