/*
 * Static reflection helpers that load a class by name from a given loader, construct an instance,
 * or call a method on an object. Every exception is printed and turned into a null result, so
 * callers cannot tell a missing class, a missing member, an exception thrown by the target or a
 * genuine null return apart. Method helpers reload the class on every call rather than caching it.
 */
package com.galtenor.kxqp.support.proxy;

import java.lang.reflect.Constructor;
import java.lang.reflect.Method;

public class ReflectUtil {

    public static Class<?> loadClass(String className, ClassLoader classLoader) {
        // A null loader gives null without any lookup.
        if (classLoader != null) {
            try {
                return classLoader.loadClass(className);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return null;
    }

    public static Object newInstance(String className, ClassLoader classLoader, Class<?>[] init, Object... initObjs) {
        Object result;
        try {
            Class<?> cl = loadClass(className, classLoader);
            if (cl != null) {
                // Finds constructors of any visibility, but no setAccessible call is made, so a
                // constructor that is not accessible here fails at newInstance and yields null.
                Constructor<?> ctor = cl.getDeclaredConstructor(init);
                result = ctor.newInstance(initObjs);
            } else {
                result = null;
            }
        } catch (Exception e) {
            e.printStackTrace();
            result = null;
        }
        return result;
    }

    public static Object invokeMethod(String className,
                                      Object obj,
                                      ClassLoader classLoader,
                                      String methodName,
                                      Class<?>[] methodParams,
                                      Object... params) {
        Object result;
        try {
            Class<?> cl = loadClass(className, classLoader);
            if (cl != null) {
                // getMethod sees only public methods, including inherited ones, and throws
                // NoSuchMethodException when none matches; the catch below turns that into null.
                Method m = cl.getMethod(methodName, methodParams);
                if (m != null) {
                    // Allows a call to a public method of a class that is not itself public.
                    m.setAccessible(true);
                    // An exception thrown by the method arrives wrapped in
                    // InvocationTargetException and is caught below.
                    result = m.invoke(obj, params);
                } else {
                    result = null;
                }
            } else {
                result = null;
            }
        } catch (Exception e) {
            e.printStackTrace();
            result = null;
        }
        return result;
    }

    public static Object invokeDeclaredMethod(String className,
                                              Object obj,
                                              ClassLoader classLoader,
                                              String methodName,
                                              Class<?>[] methodParams,
                                              Object... params) {
        Object result;
        try {
            Class<?> cl = loadClass(className, classLoader);
            if (cl != null) {
                // Sees methods of any visibility, but only those declared directly on the loaded
                // class, so inherited methods throw NoSuchMethodException and give null.
                Method m = cl.getDeclaredMethod(methodName, methodParams);
                if (m != null) {
                    // Needed so that private and package-private methods can be invoked.
                    m.setAccessible(true);
                    result = m.invoke(obj, params);
                } else {
                    result = null;
                }
            } else {
                result = null;
            }
        } catch (Exception e) {
            e.printStackTrace();
            result = null;
        }
        return result;
    }
}
