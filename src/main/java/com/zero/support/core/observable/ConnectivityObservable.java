package com.zero.support.core.observable;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.zero.support.core.AppGlobal;

/**
 * Whether the device has a connected network, read when asked.
 */
public class ConnectivityObservable extends Observable<Boolean> {
    @Override
    public Boolean getValue() {
        ConnectivityManager cm = (ConnectivityManager) AppGlobal.currentApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }
}
