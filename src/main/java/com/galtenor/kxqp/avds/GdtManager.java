package com.galtenor.kxqp.avds;

import android.app.Activity;
import android.content.Context;

import com.qq.e.ads.nativ.NativeUnifiedADData;
import com.qq.e.comm.managers.GDTAdSdk;

/**
 * Start-up and shared calls of the GDT ad SDK.
 */
public class GdtManager {

    private static boolean sInit;

    public static synchronized void initSdk(Context context, String appId) {
        if (!sInit) {
            GDTAdSdk.init(context.getApplicationContext(), appId);
            sInit = true;
        }
    }

    public static void setPersonalStatus(boolean turnOn) {
        GDTAdSdk.setPersonalizedState(turnOn);
    }

    /** An ad may be requested only with a context, and an activity that still lives. */
    public static boolean checkContext(Context context) {
        if (context == null) {
            return false;
        }
        if (context instanceof Activity) {
            Activity activity = (Activity) context;
            return !activity.isFinishing() && !activity.isDestroyed();
        }
        return true;
    }

    public static void sendLossNotification(NativeUnifiedADData data, int winPrice, int lossReason, String adnId) {
        if (data != null) {
            data.sendLossNotification(winPrice, lossReason, adnId);
        }
    }
}
