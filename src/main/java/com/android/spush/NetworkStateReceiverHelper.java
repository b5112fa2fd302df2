/*
 * Keeps a single static broadcast receiver that listens for connectivity, clock and time-zone
 * changes and restarts push work through SPushUtils. registerNwkStateListener and
 * unregisterNwkStateListener share the static receiver field and guard it with synObject.
 * Registering while a receiver is held does nothing, and unregistering clears the field so a later
 * register builds a fresh receiver. Both calls go through the application context, so registration
 * is not tied to the caller's own context.
 */
package com.android.spush;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;

import java.util.ArrayList;
import java.util.List;

import app.info.DeviceInfo;

public class NetworkStateReceiverHelper {

    private static final String TAG = "NetworkStateReceiver";
    /**
     * Null while no receiver is registered; set and cleared only while holding synObject.
     */
    private static NetworkStateReceiver mNwkStateReceiver = null;
    private static final Object synObject = new Object();
    private static final ArrayList<Long> Index_valueList = new ArrayList<Long>();



    /**
     * Always returns true, so the connectivity branch in onReceive depends only on the action.
     */
    public static boolean haveNoSendEvent() {
        return true;
    }


    public static boolean isEmpty(List<?> list) {
        return list == null || list.isEmpty();
    }

    public static void registerNwkStateListener(Context context) {

        // The unlocked check skips locking once a receiver exists; the recheck inside the lock
        // stops two racing callers from both registering.
        if (null == mNwkStateReceiver) {

            synchronized (synObject) {
                if (null == mNwkStateReceiver) {
                    mNwkStateReceiver = new NetworkStateReceiver();
                    final IntentFilter filter = new IntentFilter();
                    filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
                    filter.addAction(Intent.ACTION_TIME_CHANGED);
                    filter.addAction(Intent.ACTION_TIMEZONE_CHANGED);
                    context.getApplicationContext().registerReceiver(mNwkStateReceiver, filter);
                }
            }
        }
    }

    public static void unregisterNwkStateListener(Context context) {

        if (null != mNwkStateReceiver) {

            synchronized (synObject) {
                if (null != mNwkStateReceiver) {
                    context.getApplicationContext().unregisterReceiver(mNwkStateReceiver);
                    // Cleared so a later registerNwkStateListener call creates and registers a new
                    // receiver.
                    mNwkStateReceiver = null;
                }
            }
        }
    }

    public static class NetworkStateReceiver extends BroadcastReceiver {

        /**
         * Private, so instances come only from registerNwkStateListener.
         */
        private NetworkStateReceiver() {
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            final String action = intent.getAction();
            if (action == null) {
                return;
            }

            if (haveNoSendEvent() && action.equals(ConnectivityManager.CONNECTIVITY_ACTION)) {
                boolean netWorkConnected = DeviceInfo.isActiveNetworkConnected(context);
                new StringBuilder().append("netWorkConnected = ").append(netWorkConnected);
                // A lost connection triggers nothing; only a connected state starts push info.
                if (netWorkConnected) {
                    SPushUtils.startPushInfo(context);
                }

            } else if (Intent.ACTION_TIME_CHANGED.equals(action)
                    || Intent.ACTION_TIMEZONE_CHANGED.equals(action)) {
                new StringBuilder().append("onReceive: ").append(action);
                // Clock or zone changes start push info without checking connectivity, then reset
                // the alarm.
                SPushUtils.startPushInfo(context);
                SPushUtils.startResetAlarm(context);
            }

        }

    }

}
