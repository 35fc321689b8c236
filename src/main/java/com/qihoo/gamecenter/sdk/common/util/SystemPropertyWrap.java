/*
 * Reads Android system properties by calling the hidden SystemProperties class through reflection,
 * resolving its methods once on first use.
 */
package com.qihoo.gamecenter.sdk.common.util;

import java.lang.reflect.Method;

public class SystemPropertyWrap {

    private static Method getMethod = null;
    private static Method getIntMethod = null;
    private static Class propertyClass = null;
    
    public static String getProperty(String key)
    {
        init();
        
        String value = null;
        try {
            // get is static, so the receiver is ignored. If the lookup failed, the null method
            // throws here, which is caught and yields null.
            value = (String)getMethod.invoke(propertyClass, key);
        } catch (Throwable e) {
            CommonLog.debug("AndroidSystemPropertyWrap", "get error!", e);
        }
        CommonLog.debug("AndroidSystemPropertyWrap", "get ", key, " = ", value);
        
        return value;
    }
    
    
    private static void init() {
        try {
            // If the class lookup fails, the class stays null and is retried on the next call; a
            // failure after it is found leaves the class set and is not retried.
            if(propertyClass == null) {
                propertyClass = Class.forName("android.os.SystemProperties");
                getMethod = propertyClass.getDeclaredMethod("get", String.class);
                getMethod.setAccessible(true);
                getIntMethod = propertyClass.getDeclaredMethod("getInt", String.class, int.class);
                getIntMethod.setAccessible(true);
            }
        } catch (Throwable e) {
            CommonLog.debug("AndroidSystemPropertyWrap", "init error!", e);
        }
    }
}
