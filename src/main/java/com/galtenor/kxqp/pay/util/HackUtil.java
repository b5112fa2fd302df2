package com.galtenor.kxqp.pay.util;

import android.util.Log;

import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import dalvik.system.BaseDexClassLoader;
import dalvik.system.DexClassLoader;

/**
 * Puts a plug-in jar's classes in reach of the app: the jar's dex is appended to the app class
 * loader's path list, so Class.forName finds its classes. Where the loader takes no dex paths, the
 * jar gets its own loader, a child of the app's. classLoaders keeps, by jar path, the loader that
 * holds each jar.
 */
public class HackUtil {
    private static final String TAG = "HackUtil";

    public static final Map<String, ClassLoader> classLoaders = new ConcurrentHashMap<>();

    /** Plug-in mode (the host app's loader is the parent): the jar joins the given loader. */
    public static boolean addJarToClassLoaderList(String jarPath, String optimizedDirectory, String librarySearchPath,
                                                  ClassLoader classLoader, boolean isolated, boolean replace) {
        return addJarToClassLoader(jarPath, optimizedDirectory, librarySearchPath, classLoader, isolated, replace);
    }

    public static boolean addJarToClassLoader(String jarPath, String optimizedDirectory, String librarySearchPath,
                                              ClassLoader classLoader, boolean isolated, boolean replace) {
        if (!replace && classLoaders.containsKey(jarPath)) {
            return true;
        }
        if (!isolated && classLoader instanceof BaseDexClassLoader) {
            try {
                Field pathListField = BaseDexClassLoader.class.getDeclaredField("pathList");
                pathListField.setAccessible(true);
                Object pathList = pathListField.get(classLoader);
                Method addDexPath = pathList.getClass().getDeclaredMethod("addDexPath", String.class, File.class);
                addDexPath.setAccessible(true);
                addDexPath.invoke(pathList, jarPath, new File(optimizedDirectory));
                classLoaders.put(jarPath, classLoader);
                return true;
            } catch (Exception e) {
                Log.e(TAG, "addJarToClassLoader: path list: " + e);
            }
        }
        return addJarToClassLoaderRaw(jarPath, optimizedDirectory, librarySearchPath, classLoader, isolated);
    }

    /** The jar in a loader of its own, whose parent is the given loader. */
    public static boolean addJarToClassLoaderRaw(String jarPath, String optimizedDirectory, String librarySearchPath,
                                                 ClassLoader classLoader, boolean isolated) {
        try {
            classLoaders.put(jarPath, new DexClassLoader(jarPath, optimizedDirectory, librarySearchPath, classLoader));
            return true;
        } catch (Throwable e) {
            Log.e(TAG, "addJarToClassLoaderRaw: " + e);
            return false;
        }
    }
}
