package pa;

import java.lang.reflect.Method;

/**
 * Reflection helpers for the statistics uploader (app.stats2.StatUploader): classes come from the
 * loader set in classLoader; a failed lookup or call is printed and gives null.
 */
public class ReflectUtil {
    public static ClassLoader classLoader;

    public static Class<?> loadClass(String className) {
        try {
            return Class.forName(className, true, classLoader != null ? classLoader : ReflectUtil.class.getClassLoader());
        } catch (Throwable e) {
            e.printStackTrace();
            return null;
        }
    }

    /** Calls the static one-argument method name(argType) of target. */
    public static Object invokeStaticMethod(Class<?> argType, Object arg, String name, Class<?> target) {
        if (target == null) {
            return null;
        }
        try {
            Method m = target.getMethod(name, argType);
            return m.invoke(null, arg);
        } catch (Throwable e) {
            e.printStackTrace();
            return null;
        }
    }

    /** Calls the method name(types) of target; for a class, its static method. */
    public static Object invokeMethod(Class<?>[] types, Object[] args, String name, Object target) {
        if (target == null) {
            return null;
        }
        try {
            boolean isClass = target instanceof Class;
            Method m = (isClass ? (Class<?>) target : target.getClass()).getMethod(name, types);
            return m.invoke(isClass ? null : target, args);
        } catch (Throwable e) {
            e.printStackTrace();
            return null;
        }
    }
}
