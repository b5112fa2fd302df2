package app.util;

import android.content.Context;

/** The device's public IPv4 as the city-IP request stored it (LocalIpCache). */
public class IpUtil {

    public static String getLocalIpv4(Context context) {
        return LocalIpCache.getCachedLocalIpv4(context);
    }
}
