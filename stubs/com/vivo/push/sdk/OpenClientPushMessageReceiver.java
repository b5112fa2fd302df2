/*
 * Stand-in for the vivo push SDK: not the maker's code; see makerpush.MakerPush.
 */
package com.vivo.push.sdk;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.vivo.push.model.NotifyArriveCallbackByUser;
import com.vivo.push.model.UPSNotificationMessage;
import com.vivo.push.model.UnvarnishedMessage;

import java.util.List;

/**
 * The app's receiver of push events; the SDK calls the hooks it overrides. An arriving
 * notification is shown unless the app intercepts it.
 */
public abstract class OpenClientPushMessageReceiver extends BroadcastReceiver implements PushMessageCallback {

    @Override
    public void onReceive(Context context, Intent intent) {
    }

    public void onAppInstallCompleteShowMsg(String message) {
    }

    public void onBind(Context context, int code, String requestId) {
    }

    public void onDelAlias(Context context, int code, List<String> successList, List<String> failList, String requestId) {
    }

    public void onDelTags(Context context, int code, List<String> successList, List<String> failList, String requestId) {
    }

    public void onForegroundMessageArrived(UPSNotificationMessage message) {
    }

    public void onListTags(Context context, int code, List<String> tags, String requestId) {
    }

    public void onLog(Context context, String tag, int level, boolean message) {
    }

    public NotifyArriveCallbackByUser onNotificationMessageArrived(Context context, UPSNotificationMessage message) {
        return new NotifyArriveCallbackByUser(false);
    }

    public void onNotificationMessageClicked(Context context, UPSNotificationMessage message) {
    }

    public void onPublish(Context context, int code, String requestId) {
    }

    public void onReceiveRegId(Context context, String regId) {
    }

    public void onSetAlias(Context context, int code, List<String> successList, List<String> failList, String requestId) {
    }

    public void onSetTags(Context context, int code, List<String> successList, List<String> failList, String requestId) {
    }

    public void onTransmissionMessage(Context context, UnvarnishedMessage message) {
    }

    public void onTransmissionMessageExpired(UnvarnishedMessage message) {
    }

    public void onUnBind(Context context, int code, String requestId) {
    }

    public boolean isAllowNet(Context context) {
        return true;
    }
}
