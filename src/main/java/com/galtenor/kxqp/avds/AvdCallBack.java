/*
 * An abstract receiver for load results: a loaded ViewGroup with its Avds_TongjiData, an error
 * message with a code, and clicks.
 */
package com.galtenor.kxqp.avds;

import android.view.ViewGroup;

public abstract class AvdCallBack {

    private static final String TAG = "AdCallBack";

    public ViewGroup native_contain;
    public boolean callBackHasUsed = false;

    public abstract void onAdLoaded(ViewGroup viewGroup, Avds_TongjiData tongjiData);

    public abstract void onError(String message, int error_code);

    public abstract void onAdclick(Avds_TongjiData tongjiData);

    @Deprecated
    public void onError(Avds_TongjiData tongjiData, String message, int error_code) {
        // Marks the callback as used before forwarding to the two-argument onError.
        callBackHasUsed = true;
        onError(message, error_code);
    }
}
