/*
 * Relays system network events to registered Changed handlers. One static instance is registered
 * with ConnectivityManager by register, and it holds a map of handlers keyed by their id.
 * addHandle and removeHandle edit that map under its own lock. onAvailable calls each handler once
 * and then removes it, so a registration lasts for one availability event. onLost calls the
 * handlers but keeps them registered. The remaining overrides only defer to the base class.
 */
package com.galtenor.kxqp.action;

import android.app.Application;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.LinkProperties;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.net.NetworkRequest;
import android.util.Log;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class NetWorkListener extends ConnectivityManager.NetworkCallback {
    private static final String TAG = "NetWorkListener";
    /**
     * Keyed by Changed.id(), so adding a second handler with the same id replaces the first.
     */
    private HashMap<String, Changed> mHanlder = new HashMap<>();
    /**
     * The one instance used by both the static add/remove methods and the system registration.
     */
    private static NetWorkListener networkCallback = new NetWorkListener();

    public interface Changed {
        String id();

        void onAvailable(Network network);

        void onLost(Network network);
    }

    @Override
    public void onAvailable(Network network) {
        super.onAvailable(network);
        Log.e(TAG, "onAvailable: " + Thread.currentThread());
        synchronized (mHanlder) {
            // Removing through the iterator drops each handler while looping without a
            // ConcurrentModificationException; handlers are called while the lock is held.
            for (Iterator<Map.Entry<String, Changed>> iterator = mHanlder.entrySet().iterator(); iterator.hasNext(); ) {
                Map.Entry<String, Changed> entry = iterator.next();
                entry.getValue().onAvailable(network);
                iterator.remove();
                Log.d(TAG, "onAvailable: " + entry.getKey());
            }
        }
    }

    @Override
    public void onLosing(Network network, int maxMsToLive) {
        super.onLosing(network, maxMsToLive);
    }

    @Override
    public void onLost(Network network) {
        super.onLost(network);
        synchronized (mHanlder) {
            // Handlers stay in the map here, unlike onAvailable.
            for (Map.Entry<String, Changed> entry : mHanlder.entrySet()) {
                entry.getValue().onLost(network);
            }
        }
    }

    @Override
    public void onUnavailable() {
        super.onUnavailable();
    }

    @Override
    public void onCapabilitiesChanged(Network network, NetworkCapabilities networkCapabilities) {
        super.onCapabilitiesChanged(network, networkCapabilities);
    }

    @Override
    public void onLinkPropertiesChanged(Network network, LinkProperties linkProperties) {
        super.onLinkPropertiesChanged(network, linkProperties);
    }

    public static void addHandle(Changed changed) {
        synchronized (networkCallback.mHanlder) {
            networkCallback.mHanlder.put(changed.id(), changed);
        }
    }

    public static void removeHandle(Changed changed) {
        synchronized (networkCallback.mHanlder) {
            networkCallback.mHanlder.remove(changed.id());
        }
    }


    /**
     * Uses the builder's default request and skips registration quietly if the system service is
     * unavailable.
     */
    public static void register(Application context) {
        NetworkRequest request = new NetworkRequest.Builder()
                .build();

        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (connectivityManager != null) {
            connectivityManager.registerNetworkCallback(request, networkCallback);
        }
    }
}
