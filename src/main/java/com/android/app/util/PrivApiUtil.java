package com.android.app.util;

import java.lang.reflect.Method;

/**
 * Opens the platform's non-SDK interfaces to this app (API 28+), so that the dex optimizer can
 * reach the hidden runtime calls it uses. Reflection is made through Class.getDeclaredMethod
 * itself, which the runtime treats as a platform caller.
 */
public class PrivApiUtil {
    private static boolean initialized;

    public static synchronized void initPrivApi() {
        if (initialized) {
            return;
        }
        try {
            Method forName = Class.class.getDeclaredMethod("forName", String.class);
            Method getDeclaredMethod = Class.class.getDeclaredMethod("getDeclaredMethod", String.class, Class[].class);
            Class<?> vmRuntime = (Class<?>) forName.invoke(null, "dalvik.system.VMRuntime");
            Method getRuntime = (Method) getDeclaredMethod.invoke(vmRuntime, "getRuntime", null);
            Method setExemptions = (Method) getDeclaredMethod.invoke(vmRuntime, "setHiddenApiExemptions",
                    new Class[]{String[].class});
            setExemptions.invoke(getRuntime.invoke(null), new Object[]{new String[]{"L"}});
            initialized = true;
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }
}
