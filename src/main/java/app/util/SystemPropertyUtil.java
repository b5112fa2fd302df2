/*
 * Reads Android system properties through reflection on android.os.SystemProperties, falling back
 * to the caller's default.
 */
package app.util;

import android.content.Context;

import java.lang.reflect.Method;

public class SystemPropertyUtil {
    /**
     * Has an empty body, so calling it only loads the class.
     */
    public static void emptyInit() {
    }

    /**
     * 通过反射读取系统属性，失败时返回默认值
     */
    public static String getSystemProperty(String key, String defaultValue, Context context) {
        String value = defaultValue;
        ClassLoader classLoader = context.getClassLoader();
        try {
            Class classType = classLoader.loadClass("android.os.SystemProperties");
            Method getMethod = classType.getDeclaredMethod("get", String.class, String.class);
            // get is static, so the class object passed as the receiver is ignored.
            value = (String) (getMethod.invoke(classType, key, defaultValue));
            new StringBuilder().append("onCreate fuck get value: ").append(value);
        } catch (Exception e) {
            // Any reflection failure keeps defaultValue as the result.
            e.printStackTrace();
        }
        return value;
    }
}
