/*
 * Collects string and integer constants for ad requests: ad type and position names, operation
 * names, message keys, protocol numbers and a long set of parameter key names, none of which hold
 * state. The two getAdPosition overloads convert between position names and numeric codes.
 * marketPkgList is built once when the class loads, so its market entry reflects the SDK level of
 * the device at that moment. The nested holder classes only group constants under a prefix such as
 * AD_POSITION.MAIN.
 */
package com.galtenor.kxqp.avds.socket;

import android.os.Build;

import java.util.Arrays;
import java.util.List;

public class ClientParams {
    private static final String TAG = "ClientParams";

    //默认开启gzip压缩
    public static final boolean GZIP = true;

    public static final String PULL_TYPE_PARALLEL = "parallel";
    public static final String PULL_TYPE_MAX = "max";

    /**
     * Ad format names as compile-time constants, which is what lets such strings serve as case
     * labels in a String switch, as AD_POSITION's values do below.
     */
    public class AD_TYPE {
        public static final String SPLASH = "splash";
        public static final String VIDEO = "video";
        public static final String BANNER = "banner";
        public static final String INSERT = "insert";
    }

    /**
     * Placement names; five of them have numeric codes through the getAdPosition overloads, and
     * OTHER is the fallback in both directions.
     */
    public class AD_POSITION {
        public static final String MAIN = "main";
        public static final String SWITCH = "switch";

        public static final String SHORT = "short";

        public static final String APP = "app";

        public static final String HOME = "home";
        public static final String OTHER = "other";
    }

    /**
     * Maps a numeric code to a position name: 1 main, 2 app, 3 short, 4 home, 5 switch. Any other
     * value, including 0 and 100, yields "other", the same string as AD_POSITION.OTHER, so the
     * result is never null.
     */
    public static String getAdPosition(int pos) {
        switch (pos) {
            case 1:
                return AD_POSITION.MAIN;
            case 2:
                return AD_POSITION.APP;
            case 3:
                return AD_POSITION.SHORT;
            case 4:
                return AD_POSITION.HOME;
            case 5:
                return AD_POSITION.SWITCH;
            default:
                return "other";
        }
    }

    /**
     * Reverse of getAdPosition(int) with matching codes, so "home" gives 4 and 4 gives back
     * "home". OTHER and any unknown name give 100, which the int overload turns into "other". pos
     * must not be null, because a Java switch on a null String throws NullPointerException.
     */
    public static int getAdPosition(String pos) {
        // The initial 0 is never returned, since every case, default included, assigns result.
        int result = 0;
        switch (pos) {
            case AD_POSITION.MAIN:
                result = 1;
                break;
            case AD_POSITION.SWITCH:
                result = 5;
                break;
            case AD_POSITION.SHORT:
                result = 3;
                break;
            case AD_POSITION.APP:
                result = 2;
                break;
            case AD_POSITION.HOME:
                result = 4;
                break;
            case AD_POSITION.OTHER:
            default:
                result = 100;
                break;
        }
        return result;
    }


    public class OP_TYPE {
        public static final String AD = "ad";
        public static final String CANCEL = "cancel";
        public static final String NEW_SESSION = "new_session";
        public static final String AD_API_DONE = "ad_api_done";
        public static final String AD_SDK_DONE = "ad_sdk_done";
    }

    public class SOCKET_KEY {
        public static final String OP = "op";
        public static final String VERSION = "version";
    }

    /**
     * Plain integers; VERSION_GZIP shares a name with GZIP, but no code here links the two or
     * chooses between them.
     */
    public static final int VERSION_2 = 2;
    public static final int VERSION_GZIP = 3;
    /**
     * Keys are exact, case-sensitive strings, so a typo names a different field without any error.
     */
    public static final String KEY_TY = "ty";
    public static final String KEY_AD_TAG = "tag";
    public static final String KEY_POOL_NUM = "pool_num";
    public static final String KEY_PROBE_ID = "probe_id";
    public static final String KEY_PULL_TYPE = "pull_type";
    public static final String KEY_PARALLEL_NUM = "parallel_num";
    public static final String KEY_V3_MUL = "v3_mul";
    public static final String KEY_V3_ADD = "v3_add";
    public static final String KEY_ENTRY_NAME = "entry_name";
    public static final String KEY_POOL_TIME_OUT = "pool_time_out";
    public static final String KEY_STRATEGY = "strategy";
    public static final String KEY_BATCH_ID = "batch_id";
    public static final String KEY_V3_MAX_ID_NUM = "v3_max_id_num";

    public static final int API_VERSION = 8;

    public static final String COM_HEYTAP_MARKET = "com.heytap.market";
    public static final String COM_OPPO_MARKET = "com.oppo.market";
    public static final String COM_HUAWEI_APPMARKET = "com.huawei.appmarket";
    public static final String COM_HUAWEI_HWID = "com.huawei.hwid";
    /**
     * Built once during class initialisation with three entries: the HWID and APPMARKET constants,
     * then whatever getOppoMarketPkg returns. Arrays.asList gives a fixed-size list, so add or
     * remove throws UnsupportedOperationException.
     */
    public static final List<String> marketPkgList = Arrays.asList(COM_HUAWEI_HWID, COM_HUAWEI_APPMARKET, getOppoMarketPkg());

    /**
     * Returns COM_HEYTAP_MARKET on API 29 (Build.VERSION_CODES.Q) and later, otherwise
     * COM_OPPO_MARKET. The answer is fixed for a device, so direct calls agree with the entry
     * cached in marketPkgList.
     */
    public static String getOppoMarketPkg() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            return COM_HEYTAP_MARKET;
        }
        return COM_OPPO_MARKET;
    }

    /**
     * The string value, not the Java name, is the key: LAST_WIN is "last_win2", EMULATOR is
     * "isEmulator" and AD_LEVLE is "ad_level".
     */
    public class PARAMS {
        public static final String MAIN_CHID = "chid";
        public static final String SUB_CHID = "subchid";
        public static final String MODEL = "model";
        public static final String IP = "ip";
        public static final String USER_ID = "userid";
        public static final String PRODUCT = "product";
        public static final String AN_IP = "an_ip";
        public static final String DENSITY = "density";
        public static final String VERNAME = "vername";
        public static final String VERCODE = "vercode";
        public static final String MANUFACTURER = "manufacturer";
        public static final String NETWORK_TYPE = "networktype";
        public static final String SCREEN_HEIGHT = "screen_height";
        public static final String DENSITY_1 = "density_1";
        public static final String LANG = "lang";
        public static final String OS_VER_NAME = "os_ver_name";
        public static final String OS_VER_CODE = "os_ver_code";
        public static final String UA = "ua";
        public static final String SCREEN_WIDTH = "screen_width";
        public static final String AD_TY = "ad_ty";
        public static final String AD_POS = "ad_pos";
        public static final String FIRST_AP_TIME = "first_ap_time";
        public static final String DEBUG_MODE = "debug_mode";
        public static final String CPU_CORES = "cpu_cores";
        public static final String EMULATOR = "isEmulator";

        public static final String IS_VIP = "is_vip";
        public static final String IS_GAME = "is_game";

        public static final String OAID = "oaid";
        public static final String API_VER = "apiVer";
        public static final String APP_STORE_VC = "app_store_vc";
        public static final String ANDROID_ID = "androidid";
        public static final String CITY_IPV4 = "ipv4";

        public static final String PKG_LIST = "pkg_list";

        public static final String LAST_WIN = "last_win2";
        public static final String OPEN_APP_TIMES = "open_app_times";
        public static final String LONGITUDE = "longitude";
        public static final String LATITUDE = "latitude";
        public static final String SUPPORT_PLAT = "support_ad_plat";
        public static final String DEBUG_TAG = "debug_tag";
        public static final String BI_BRANCH = "bi_branch";

        public static final String MAC = "mac";

        public static final String AD_LEVLE = "ad_level";
        public static final String MARKET_VERSION = "market_version";

        public static final String SUPPORT_BIDDING_PLAT = "support_bidding_plat";

        public static final String BRAND = "brand";
        public static final String SESSION_ID = "session_id";

        public static final String PKG_NAME = "pkgname";
        public static final String APP_LIST = "app_list";
        public static final String WX_LOGIN_SUCCESS = "wx_login_success";
    }
}
