/*
 * Stand-in for Huawei Mobile Services push (HMS): not the maker's code; see makerpush.MakerPush.
 */
package com.huawei.hms.push;

import android.app.Service;
import android.content.Intent;
import android.os.Bundle;
import android.os.IBinder;

public abstract class HmsMessageService extends Service {

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    public void onMessageReceived(RemoteMessage message) {
    }

    public void onNewToken(String token) {
    }

    public void onNewToken(String token, Bundle extras) {
    }

    public void onTokenError(Exception error) {
    }

    public void onTokenError(Exception error, Bundle extras) {
    }
}
