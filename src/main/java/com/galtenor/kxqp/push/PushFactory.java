/*
 * Resolves one process-wide PushControl by loading a class by name and calling its static
 * no-argument getInstance through reflection, then caches it in a static field. init resolves the
 * control if needed and calls its init. connectToHMSAgent looks up a method of that name on the
 * control and passes it an Activity; it does nothing when no control has been resolved yet. The
 * first class that resolves wins, so later calls with another class name get the cached control.
 * Reflection failures are printed and leave the control null.
 */
package com.galtenor.kxqp.push;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class PushFactory {

    private final static String TAG = "PushFactory";

    private static PushFactory mFactory;
    /**
     * Cached control shared by every static method; the shown code assigns it only while it is
     * still null.
     */
    private static PushControl mControl;

    private PushFactory() {
    }

    public static PushFactory getInstance() {
        if(mFactory == null) {
            mFactory = new PushFactory();
        }
        return mFactory;
    }

    public static PushControl getPushControl(Context context) {
        if(mControl == null) {
            // The default class name is asked of PushUtils.
            mControl = getPushControl(context, PushUtils.getInstance().getDevicePushControlClass());
        }
        return mControl;
    }


    public static PushControl getPushControl(Context context, String classname) {
        Log.d(TAG, "getPushControl");
        // Once a control is cached, the class name argument is ignored.
        if(mControl != null) {
            return mControl;
        }
        Log.d(TAG, "className = " + classname);
        try {
            // Passing false loads the class without running its static initializers; they run when
            // getInstance is invoked below.
            Class<?> cls = Class.forName(classname, false, context.getClassLoader());
            Method method = cls.getDeclaredMethod("getInstance");
            Object obj = method.invoke(null);
            mControl = (PushControl)obj;
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
        } catch (InvocationTargetException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        }
        // Null when any reflective step failed, so callers must check.
        return mControl;
    }

    public static void init(Context context) {
        Log.d(TAG, "init");
        if(mControl == null) {
            mControl = getPushControl(context);
        }
        // If resolution failed, mControl is still null and this call throws; the catch keeps init
        // from crashing the caller.
        try {
            mControl.init(context);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void init(Context context, String clsName) {
        Log.d(TAG, "init");
        // The given class name is used only when no control is cached yet.
        if(mControl == null) {
            mControl = getPushControl(context, clsName);
        }
        try {
            mControl.init(context);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void connectToHMSAgent(Activity activity) {
        if (mControl == null) {
            Log.d(TAG, "Can not get PushControl");
            return;
        }
        try {
            // getDeclaredMethod sees only methods declared on the control's own class, not
            // inherited ones; when none is found, the stack trace is printed and nothing else
            // happens.
            Method method = mControl.getClass().getDeclaredMethod("connectToHMSAgent", Activity.class);
            method.invoke(mControl, activity);
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
        } catch (InvocationTargetException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        }
    }


}
