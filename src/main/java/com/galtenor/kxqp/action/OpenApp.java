package com.galtenor.kxqp.action;

import android.content.Context;

public class OpenApp {
    private static final String TAG = "OpenApp";

    public String packageName;

    public OpenApp(String packageName) {
        this.packageName = packageName;
    }

    /**
     * Native entry points. The static a takes the OpenApp to act on as an argument.
     */
    public static native void a(OpenApp body, Context context);

    public native void b(Context context);

    public final native void c(Context context);

    public final native void d(Context context, int duration);
}
