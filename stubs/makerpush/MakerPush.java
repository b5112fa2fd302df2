/*
 * Part of the phone makers' push SDK stand-ins (Xiaomi, Huawei, Honor, OPPO, vivo under stubs/):
 * not the makers' code. A maker's push service is outside this machine; these stand-ins let the
 * app's code run: a phone "has" a maker's push when Build names that maker, registering gives a
 * new token, and the token is handed to the app's receiver or service declared in its manifest.
 */
package makerpush;

import android.content.Context;
import android.content.ContextWrapper;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ServiceInfo;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.UUID;

public final class MakerPush {

    private MakerPush() {
    }

    /** Whether this phone is one of the maker's (Build.MANUFACTURER or Build.BRAND). */
    public static boolean isMakerPhone(String... makers) {
        String manufacturer = String.valueOf(Build.MANUFACTURER).toLowerCase(Locale.ENGLISH);
        String brand = String.valueOf(Build.BRAND).toLowerCase(Locale.ENGLISH);
        for (String maker : makers) {
            if (manufacturer.equals(maker) || brand.equals(maker)) {
                return true;
            }
        }
        return false;
    }

    /** A new registration token for this app on the maker's service. */
    public static String newToken(String maker, Context context) {
        return maker + "-" + UUID.nameUUIDFromBytes((context.getPackageName() + System.nanoTime()).getBytes()).toString().replace("-", "");
    }

    /**
     * New instances of the app's manifest receivers and services that extend base, attached to the
     * application context.
     */
    public static <T> List<T> components(Context context, Class<T> base) {
        List<T> found = new ArrayList<>();
        try {
            PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(),
                    PackageManager.GET_RECEIVERS | PackageManager.GET_SERVICES);
            List<String> names = new ArrayList<>();
            if (info.receivers != null) {
                for (ActivityInfo receiver : info.receivers) {
                    names.add(receiver.name);
                }
            }
            if (info.services != null) {
                for (ServiceInfo service : info.services) {
                    names.add(service.name);
                }
            }
            for (String name : names) {
                Class<?> cls = Class.forName(name, true, context.getClassLoader());
                if (base.isAssignableFrom(cls)) {
                    Object component = cls.getDeclaredConstructor().newInstance();
                    if (component instanceof ContextWrapper) {
                        Method attach = ContextWrapper.class.getDeclaredMethod("attachBaseContext", Context.class);
                        attach.setAccessible(true);
                        attach.invoke(component, context.getApplicationContext());
                    }
                    found.add(base.cast(component));
                }
            }
        } catch (Exception e) {
            throw new IllegalStateException("maker push stand-in: " + e, e);
        }
        return found;
    }

    /** Runs a callback on the main thread, as the makers' SDKs call the app. */
    public static void onMain(Runnable r) {
        new Handler(Looper.getMainLooper()).post(r);
    }
}
