/*
 * Caches one PushControl in a public static field, built by reflection from a class name chosen by
 * manufacturer by calling that class's static no-argument getInstance. Once instance is non-null
 * every entry point reuses it. While it is null, failures are printed and the call either returns
 * null or does nothing. The field is not synchronized.
 */
package com.galtenor.kxqp.push;

import android.content.Context;
import android.text.TextUtils;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class PushControlLoader {

    public static PushControl instance;

    /**
     * Looks up connectToHMSAgent(Context) declared on the concrete class only, so an inherited
     * method would not be found. Nothing happens before a control exists.
     */
    public static void connectHmsAgent(Context context) {
        if (instance == null) {
            return;
        }
        try {
            Method method = instance.getClass().getDeclaredMethod("connectToHMSAgent", Context.class);
            method.invoke(instance, context);
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
        } catch (InvocationTargetException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        }
    }

    /**
     * Resolves the class name for the current device via PushUtils. An empty name leaves instance
     * null and returns null, so a later call tries again.
     */
    public static PushControl getPushControl(Context context) {
        PushControl pc;
        if (instance == null) {
            String className = PushUtils.getInstance().getDevicePushControlClass();
            pc = createPushControl(context, className);
            instance = pc;
            return pc;
        }
        return instance;
    }

    /**
     * Class.forName with initialize=false defers static initialisation until getInstance runs. Any
     * reflective failure leaves instance unchanged and returns it, possibly still null.
     */
    public static PushControl createPushControl(Context context, String className) {
        if (instance != null) {
            return instance;
        }
        if (TextUtils.isEmpty(className)) {
            return instance;
        }
        try {
            Class<?> clz = Class.forName(className, false, context.getClassLoader());
            Method method = clz.getDeclaredMethod("getInstance");
            instance = (PushControl) method.invoke(null);
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
        } catch (InvocationTargetException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        }
        return instance;
    }

    /**
     * If no control could be created, instance stays null, and the exception from the init call
     * below is caught and printed.
     */
    public static void init(Context context) {
        if (instance == null) {
            instance = getPushControl(context);
        }
        try {
            instance.init(context);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
