/*
 * Stand-in for the OPPO (HeyTap) push SDK: not the maker's code; see makerpush.MakerPush.
 */
package com.heytap.msp.push.callback;

public interface ICallBackResultService {
    void onRegister(int code, String token, String detail, String extra);

    void onUnRegister(int code, String message, String detail);

    void onError(int code, String message, String detail, String extra);

    void onGetPushStatus(int code, int status);

    void onGetNotificationStatus(int code, int status);

    void onSetPushTime(int code, String result);
}
