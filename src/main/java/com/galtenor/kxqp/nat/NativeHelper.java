package com.galtenor.kxqp.nat;

import android.content.Context;

/**
 * The app's native side: its members now have Java bodies in place, so there is no library to
 * load when the application attaches; this keeps the base context that it was handed.
 */
public final class NativeHelper {

    public static Context baseContext;

    public static void onAttachBaseContext(Context base) {
        baseContext = base;
    }
}
