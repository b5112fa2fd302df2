/*
 * Builds a new map of header values: package name, app info, a fixed SDK name and version, and the
 * "appchannel" config value, empty if absent.
 */
package net.dorvevan;

import android.content.Context;

import java.util.HashMap;
import java.util.Map;

import appinfo.AppInfoHelper;

import util.MapUtils;

public final class SecurityHeaders {
    public static synchronized Map<String,  String> buildHeaders(Context context, Map<String, String> config) {
        String channel = MapUtils.getString(config, "appchannel", "");
        Map<String, String> hashMap = new HashMap<>();
        hashMap.put("AA1", context.getPackageName());
        // init runs on every call, before getAppInfo reads from the helper.
        AppInfoHelper.init();
        hashMap.put("AA2", AppInfoHelper.getAppInfo(context));
        hashMap.put("AA3", "APPSecuritySDK-ALIPAYSDK");
        hashMap.put("AA4", "3.4.0.202109291244");
        hashMap.put("AA6", channel);
        return hashMap;
    }

}
