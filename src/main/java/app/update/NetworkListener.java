/*
 * Relays platform network callbacks to listeners kept in one static instance. Listeners are stored
 * by getKey, so a second listener with the same key replaces the first. onLost notifies the
 * listeners but keeps them. Every read and change of the map happens under the map's own lock, and
 * listeners are called while that lock is held. startListening registers the instance with
 * ConnectivityManager.
 */
package app.update;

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

/**
 * Network连接监听
 *
 * 每次收到可用通知后，依次执行所有的回调，并清空回调
 */
public class NetworkListener extends ConnectivityManager.NetworkCallback {
    /**
     * getKey must return the same value over a listener's life, because it is the map key used on
     * registration.
     */
    public interface NetworkCallbackListener {
        /**
         * 可用之后回调
         */
        void onAvailable2(Network network);
        /**
         * 断开连接之后回调
         */
        void onLost2(Network network);

        String getKey();
    }

    /**
     * The single shared instance that holds the map. startListening registers exactly this object.
     */
    public static NetworkListener instance = new NetworkListener();
    public HashMap<String, NetworkCallbackListener> callbacks = new HashMap<>();

    /**
     * The listener is called at the next onAvailable and then dropped. To be called again, it has
     * to register again.
     */
    public static void addCallback(NetworkCallbackListener callback) {
        synchronized (instance.callbacks) {
            instance.callbacks.put(callback.getKey(), callback);
        }
    }

    /**
     * Uses the builder's default request. A failure here, such as a missing permission, is printed
     * rather than thrown, and the instance then gets no events from this call.
     */
    public static void startListening(Application application) {
        try {
            NetworkRequest.Builder builder = new NetworkRequest.Builder();
            NetworkRequest request = builder.build();
            ConnectivityManager manager = (ConnectivityManager) application.getSystemService(Context.CONNECTIVITY_SERVICE);
            if (manager != null) {
                manager.registerNetworkCallback(request, instance);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onAvailable(Network network) {
        super.onAvailable(network);
        Log.e("NetWorkListener", "onAvailable: "+Thread.currentThread() );
        synchronized (callbacks) {
            // Each listener is run and then removed through the iterator, which is the only
            // removal allowed during the loop. If a listener throws, it and the listeners after it
            // stay in the map.
            Iterator<Map.Entry<String, NetworkCallbackListener>> iterator = callbacks.entrySet().iterator();
            while (iterator.hasNext()) {
                Map.Entry<String, NetworkCallbackListener> listener = iterator.next();
                listener.getValue().onAvailable2(network);
                // 可用后执行并移除
                iterator.remove();
                new StringBuilder().append("onAvailable: ").append(listener.getKey());
            }
        }
    }

    @Override
    public void onCapabilitiesChanged(Network network, NetworkCapabilities networkCapabilities) {
        super.onCapabilitiesChanged(network, networkCapabilities);
    }

    @Override
    public void onLinkPropertiesChanged(Network network, LinkProperties linkProperties) {
        super.onLinkPropertiesChanged(network, linkProperties);
    }

    @Override
    public void onLosing(Network network, int maxMsToLive) {
        super.onLosing(network, maxMsToLive);
    }

    @Override
    public void onLost(Network network) {
        super.onLost(network);
        // Iterates without removing, so listeners stay registered across a loss.
        synchronized (callbacks) {
            for (Map.Entry<String, NetworkCallbackListener> listener : callbacks.entrySet()) {
                listener.getValue().onLost2(network);
            }
        }
    }

    @Override
    public void onUnavailable() {
        super.onUnavailable();
    }
}
