/*
 * Stand-in for the vivo push SDK: not the maker's code; see makerpush.MakerPush.
 */
package com.vivo.push.sdk;

import android.content.Context;

import com.vivo.push.model.NotifyArriveCallbackByUser;
import com.vivo.push.model.UPSNotificationMessage;
import com.vivo.push.model.UnvarnishedMessage;

import java.util.List;

public interface PushMessageCallback {
    void onAppInstallCompleteShowMsg(String message);

    void onBind(Context context, int code, String requestId);

    void onDelAlias(Context context, int code, List<String> successList, List<String> failList, String requestId);

    void onDelTags(Context context, int code, List<String> successList, List<String> failList, String requestId);

    void onForegroundMessageArrived(UPSNotificationMessage message);

    void onListTags(Context context, int code, List<String> tags, String requestId);

    void onLog(Context context, String tag, int level, boolean message);

    NotifyArriveCallbackByUser onNotificationMessageArrived(Context context, UPSNotificationMessage message);

    void onNotificationMessageClicked(Context context, UPSNotificationMessage message);

    void onPublish(Context context, int code, String requestId);

    void onReceiveRegId(Context context, String regId);

    void onSetAlias(Context context, int code, List<String> successList, List<String> failList, String requestId);

    void onSetTags(Context context, int code, List<String> successList, List<String> failList, String requestId);

    void onTransmissionMessage(Context context, UnvarnishedMessage message);

    void onTransmissionMessageExpired(UnvarnishedMessage message);

    void onUnBind(Context context, int code, String requestId);

    boolean isAllowNet(Context context);
}
