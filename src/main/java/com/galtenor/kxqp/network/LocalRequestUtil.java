package com.galtenor.kxqp.network;

import android.content.Context;

import app.util.ConnectionChecker;

/**
 * Whether a request may go out now.
 */
public class LocalRequestUtil {

    public static boolean isAllowNetStateRequest(Context context) {
        return ConnectionChecker.isNetworkUsable(context);
    }
}
