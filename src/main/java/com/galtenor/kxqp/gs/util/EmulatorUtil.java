package com.galtenor.kxqp.gs.util;

import android.content.Context;
import android.os.Build;

import app.info.DeviceInfo;

/** Tells an Android emulator from a phone by its build properties. */
public class EmulatorUtil {

    public static boolean isEmulator(Context context) {
        return Build.FINGERPRINT.startsWith("generic") || Build.FINGERPRINT.contains("emulator")
                || Build.MODEL.contains("Emulator") || Build.MODEL.contains("Android SDK built for")
                || Build.HARDWARE.equals("goldfish") || Build.HARDWARE.equals("ranchu")
                || Build.PRODUCT.startsWith("sdk") || "1".equals(DeviceInfo.getSystemProperty("ro.kernel.qemu"));
    }
}
