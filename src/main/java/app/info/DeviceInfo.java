/*
 * Static helpers that report device and environment facts: connectivity state, Build fields,
 * locale, screen size, hidden system properties and the local IPv4 address. Device identifiers and
 * the cached model name are delegated to DeviceIdHelper and its stored string values. Most helpers
 * catch exceptions and return "" or false, so callers get a value instead of a crash. Two static
 * flags steer delegation: mainPackageName chooses which package getImeiFromMainApk passes on, and
 * useFirstProvider chooses which DeviceIdHelper method getDeviceId calls.
 */
package app.info;

import android.annotation.SuppressLint;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.WindowManager;

import java.lang.reflect.Method;
import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

public class DeviceInfo {
    /**
     * When null or empty, getImeiFromMainApk substitutes its built-in package name.
     */
    public static String mainPackageName;
    /**
     * True makes getDeviceId call DeviceIdHelper.getAndroidId; false makes it call
     * getOrCreateAndroidId.
     */
    public static boolean useFirstProvider = true;
    public static boolean debugable = false;

    @SuppressLint({"MissingPermission"})
    public static String getNetworkType(Context context) {
        String msg = "";
        try {
            final ConnectivityManager connectivityManager = (ConnectivityManager) context
                    .getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
            if (networkInfo != null) {
                // Joins type and subtype names with no separator; for example "MOBILE" plus "LTE"
                // gives "MOBILELTE". With no active network the result stays "".
                msg = networkInfo.getTypeName() + networkInfo.getSubtypeName();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return msg;
    }


    /**
     * WIFI是否连接
     */
    public static boolean isWifiConnected(Context context) {
        return isNetworkTypeConnected(context, ConnectivityManager.TYPE_WIFI);
    }

    /**
     * 当前活动网络是否连接
     */
    @SuppressLint("MissingPermission")
    public static boolean isActiveNetworkConnected(Context context) {
        // A null context or no active network yields false; otherwise the active network's
        // isConnected decides.
        boolean result = false;
        if (context != null) {
            ConnectivityManager manager = (ConnectivityManager) context
                    .getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo networkInfo = manager.getActiveNetworkInfo();
            if (networkInfo != null) {
                return networkInfo.isConnected();
            }
        }
        return result;
    }


    public static String getCpuAbi() {
        String cpuAbi = "";
        try {
            // CPU_ABI is a static Build field, so the try only guards against unexpected runtime
            // errors; the result is "" only if that happens.
            cpuAbi = android.os.Build.CPU_ABI;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return cpuAbi;
    }

    public static String getCpuAbi2() {
        String cpuAbi = "";
        try {
            cpuAbi =
                    android.os.Build.CPU_ABI2;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return cpuAbi;
    }

    public static String getOsVersion() {
        return getOsRelease();
    }

    public static int getSdkInt() {
        return Build.VERSION.SDK_INT;
    }

    public static String getBrand(){
        String brand = "";
        try {
            brand = android.os.Build.BRAND;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return brand;
    }

    public static String getSimCountry(Context context) {
        String iso = "";
        TelephonyManager telManager = (TelephonyManager) context
                .getSystemService(Context.TELEPHONY_SERVICE);
        iso = telManager.getSimCountryIso();
        if (iso == null) {
            iso = "";
        }
        // getSimCountryIso may return null; it is mapped to "" so toUpperCase cannot throw, and
        // for example "us" becomes "US".
        return iso.toUpperCase();
    }

    public static boolean imeiFetched;

    @SuppressLint({"MissingPermission"})
    public static String getImei(Context context) {
        return getImeiFromMainApk(context);
    }

    public static String getImeiFromMainApk(Context context) {
        String pkgName = mainPackageName;
        // Falls back to a built-in package name when mainPackageName is unset or empty.
        if (TextUtils.isEmpty(pkgName)) {
            pkgName = "co" + "m." + "exce" + "llian" + "ce." + "du" + "al" + "aid";
        }
        StringBuilder msg = new StringBuilder();
        msg.append("getIMEIFromMainApk").append(": mainPkgName = ")
                .append(pkgName);

        // The IMEI lookup itself is done entirely by DeviceIdHelper for the chosen package.
        return DeviceIdHelper.getImei(context, pkgName);
    }

    public static String getLocalIpAddress() {
        try {
            // If getNetworkInterfaces returns null, Collections.list throws; the catch below then
            // turns that into "".
            List<NetworkInterface> nifs = Collections.list(NetworkInterface
                    .getNetworkInterfaces());
            for (NetworkInterface nif : nifs) {
                List<InetAddress> addres = Collections.list(nif
                        .getInetAddresses());
                for (InetAddress address : addres) {
                    // Returns the first non-loopback IPv4 address in interface enumeration order.
                    // IPv6 addresses are skipped, so a device with only IPv6 gets "".
                    if (address instanceof Inet4Address) {
                        if (!address.isLoopbackAddress()) {
                            return address.getHostAddress();
                        }
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }

    public static String getLanguage2() {
        return Locale.getDefault().getLanguage();
    }

    public static String getLocale() {
        String result = null;
        Locale locale = Locale.getDefault();
        String language = locale.getLanguage();
        // Locale.toString joins the language and country with "_". A locale "en_US" yields parts
        // ["en","US"], so result is "US".
        String[] languages = locale.toString().split("_");
        if (languages != null && languages.length >= 2) {
            result = languages[1];
        }
        if (language == null) {
            language = "";
        }
        if (result == null) {
            result = "";
        }
        // Traces: en_US gives "EN_US", and a language-only locale "en" gives "EN_" because its
        // country part is empty.
        return (language + "_" + result).toUpperCase();
    }

    public static String getManufacturer() {
        return Build.MANUFACTURER;
    }

    public static String getModel() {
        String model = "";
        try {
            model = Build.MODEL;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return model;
    }


    public static String getCachedModel(Context context) {
        // Returns the stored "model2" value when present; only the first call with no stored value
        // reads Build.MODEL and saves it, so later calls keep that first value.
        String model = DeviceIdHelper.getSpString(context, "model2");
        try {
            if (TextUtils.isEmpty(model)) {
                model = Build.MODEL;
                DeviceIdHelper.putSpString(context, "model2", model);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return model;
    }


    public static String getOsRelease() {
        String version = "";
        try {
            version = android.os.Build.VERSION.RELEASE;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return version;
    }

    public static String getProduct() {
        return android.os.Build.PRODUCT;
    }

    public static String getSdkVersionString() {
        String sdk = "";
        try {
            sdk = Integer.toString(android.os.Build.VERSION.SDK_INT);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return sdk;
    }

    public static String getScreenResolution(Context context) {
        String result = "";
        try {
            DisplayMetrics dm = context.getResources().getDisplayMetrics();
            // Formatted as width then height, for example 1080 and 2340 give "1080x2340".
            result = dm.widthPixels + "x" + dm.heightPixels;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    public static int getScreenHeight(Context context) {
        WindowManager wm = (WindowManager) context
                .getSystemService(Context.WINDOW_SERVICE);
        Display display = wm.getDefaultDisplay();
        DisplayMetrics metrics = new DisplayMetrics();
        display.getMetrics(metrics);
        return metrics.heightPixels;
    }

    public static int getScreenWidth(Context context) {
        WindowManager wm = (WindowManager) context
                .getSystemService(Context.WINDOW_SERVICE);
        Display display = wm.getDefaultDisplay();
        DisplayMetrics metrics = new DisplayMetrics();
        display.getMetrics(metrics);
        return metrics.widthPixels;
    }

    public static String getSystemProperty(String key) {
        String value = "";
        try {
            // SystemProperties is a hidden platform class, so it is reached by reflection through
            // its get(String, String) overload.
            Method method = Class.forName("android.os.SystemProperties")
                    .getDeclaredMethod("get", new Class[]{String.class, String.class});
            method.setAccessible(true);
            // The second argument "" is the default, returned when the key is unset; any
            // reflection failure also leaves value as "".
            value = (String) method.invoke(null, new Object[]{key, ""});
            if (value == null) {
                value = "";
            }
        } catch (Exception ex) {
        }
        return value;
    }

    public static boolean isMobileConnected(Context context) {
        return isNetworkTypeConnected(context, ConnectivityManager.TYPE_MOBILE);
    }


    @SuppressLint({"MissingPermission"})
    public static boolean isNetworkTypeConnected(Context context, int type) {
        if (context == null) {
            return false;
        }
        try {
            ConnectivityManager manager = (ConnectivityManager) context
                    .getSystemService(Context.CONNECTIVITY_SERVICE);
            // getNetworkInfo(type) is queried per network type, so this reports that type's state
            // even when another network is the active one.
            NetworkInfo netInfo = manager.getNetworkInfo(type);
            if (netInfo != null
                    && netInfo.getState() == NetworkInfo.State.CONNECTED) {
                // Only the CONNECTED state counts; CONNECTING or SUSPENDED return false, as do a
                // null NetworkInfo and any exception.
                return true;
            }
        } catch (Exception e) {

        }
        return false;
    }

    public static String getDeviceId(Context context) {
        // A null context returns null without consulting DeviceIdHelper; otherwise
        // useFirstProvider chooses between getAndroidId and getOrCreateAndroidId.
        return context != null ?
                useFirstProvider ? DeviceIdHelper.getAndroidId(context) : DeviceIdHelper.getOrCreateAndroidId(context) : null;
    }
}
