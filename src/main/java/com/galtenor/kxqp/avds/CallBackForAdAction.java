package com.galtenor.kxqp.avds;

import java.util.Map;

/**
 * What the screen showing an ad hears of it: each ad state (action codes of AvdSplashCallBackImp),
 * its close, and the moment to remember the show time.
 */
public interface CallBackForAdAction {

    void onHandle(int action, Map<String, Object> map);

    default void onAdDismiss(int type) {
    }

    default void onRemember() {
    }
}
