/*
 * Sets up the analytics SDK and keeps the app's identifiers and profile parameters in step with
 * it. initBiSdk configures and starts BiSdk, sends Reporter events into reportBiEvent, and then
 * pushes the preset public parameters. registerIdObserver listens for ID and AB-config callbacks
 * and refreshes the did and ssid overrides, the user parameters and the coupons. The static
 * didOverride and ssidOverride fields take precedence over the SDK's own values in the OrDefault
 * getters. abCache serves AB values once abConfigReady is set, and reportedKeys is persisted to
 * SharedPreferences so that membership survives restarts.
 */
package app.stats3;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.util.Log;

import app.bisdk.AppConfig;
import app.bisdk.BiByteEncryptor;
import app.bisdk.BiDataObserver;
import app.bisdk.BiLogger;
import app.bisdk.BiSdk;
import app.bisdk.UrlBuilder;

import com.galtenor.kxqp.GameUtilBuild;
import com.galtenor.kxqp.avds.bi.AdBiManager;
import com.galtenor.kxqp.gs.thpool.ThreadPool;
import com.galtenor.kxqp.gs.util.FileUtil2;
import com.galtenor.kxqp.gs.util.SpUtils;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.zero.support.reporter.ReportCallback;
import com.zero.support.reporter.Reporter;

import account.dialog.UserManager;

import app.util.CouponManager;

import app.accelerate.ModuleHub;

import app.boot.SiYuHelper;

import app.context.AppContextHolder;

import app.qualavik.GameUtil;

import app.ids.IdInfoReporter;

import app.info.DeviceInfo;

import app.log.Logger;

import ads.report.AdActionReporter;

import lanvezo.TimeUtils;

import java.lang.reflect.Type;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class BiLoader {
    /**
     * Last non-empty ssid delivered by the ID observer callbacks; read by getSsid and
     * getSsidOrDefault, and compared with incoming ssids to decide whether coupons must be
     * refreshed.
     */
    public static String ssidOverride;

    /**
     * Last non-empty did delivered by the ID callbacks; getDidOrDefault prefers it over
     * BiSdk.getDid().
     */
    public static String didOverride;

    public static String getSsid() {
        return ssidOverride;
    }

    /**
     * Returns the value just stored, so the call can be used inline; setDid works the same way.
     */
    public static String setSsid(String ssid) {
        return ssidOverride = ssid;
    }

    public static String setDid(String did) {
        return BiLoader.didOverride = did;
    }

    public static void reportIdInfo(String did, String uuid, String ssid) {
        reportIds(did, uuid, ssid);
    }

    /**
     * Per-key AB results; created lazily by getAbConfig and only filled once abConfigReady is
     * true.
     */
    public static ConcurrentHashMap<String, String> abCache;

    /**
     * Returns a cached value when there is one; otherwise asks BiSdk, and keeps defaultValue if
     * that call throws.
     */
    public static String getAbConfig(String key, String defaultValue) {
        if (abCache == null) {
            abCache = new ConcurrentHashMap<>();
        } else {
            if (abCache.containsKey(key)) {
                return abCache.get(key);
            }
        }
        String result = defaultValue;
        try {
            result = BiSdk.getAbConfig(key, defaultValue);
            Logger.d("BiLoader", "getAbConfig key: " + key + ", result: " + result);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Values read before the remote AB config arrives are not cached, so later calls query
        // BiSdk again. After that point a null result is cached as an empty string, and later
        // calls return that empty string rather than defaultValue.
        if (abConfigReady) {
            abCache.put(key, result == null ? "" : result);
        }
        return result;
    }

    public static String getDidOrDefault() {
        // A non-empty override wins; a null or empty override falls through to the SDK's did, and
        // getSsidOrDefault below follows the same rule.
        return TextUtils.isEmpty(didOverride) ? BiSdk.getDid() : didOverride;
    }

    public static String getSsidOrDefault() {
        return TextUtils.isEmpty(ssidOverride) ? BiSdk.getSsid() : ssidOverride;
    }

    public static void initBiSdk(Application app) {
        int mainChId = GameUtilBuild.getMainChId(app);
        int subChId = GameUtilBuild.getSubChId(app);
        // The channel string joins both ids with an underscore, e.g. main 3 and sub 12 give
        // "3_12".
        AppConfig appConfig = new AppConfig("", mainChId + "_" + subChId);
        // 设置服务器域名
        appConfig.setUriConfig(UrlBuilder.build("https://drsdk.example", null));
        appConfig.setAutoStart(true);
        appConfig.setAutoTrackEnabled(false);
        appConfig.setLogger(new BiLogger() {
            @Override
            public void log(String msg, Throwable throwable) {
                if (BiReporter.debug) {
                    new StringBuilder().append("byteLog:").append(msg).append(", throwable:").append(throwable);
                }
            }
        });

        // 设置加密器
        appConfig.setCustomEncryptEnabled(true);
        // Each payload the SDK hands over is encrypted by BiEncryptor with the same data and type
        // arguments.
        appConfig.setEncryptor(new BiByteEncryptor() {
            @Override
            public byte[] encrypt(byte[] data, int type) {
                return BiEncryptor.encrypt(data, type);
            }
        });

        BiSdk.setDebugMode(true);
        appConfig.setEncryptAndCompress(true);
        BiSdk.init(app, appConfig);
        // BiAction's reports (com.zero.support.reporter.Reporter) go to the SDK too
        Reporter.setReportCallback(new ReportCallback() {
            @Override
            public void report(String event, JSONObject attrs) {
                // Every Reporter event is forwarded to BiSdk through reportBiEvent, while
                // getAttrValue below supplies no attribute values.
                reportBiEvent(event, attrs);
            }

            @Override
            public String getAttrValue(String key, Object mark) {
                return null;
            }
        });
        // Preset public parameters are pushed after BiSdk.init has run, and only then is the ad BI
        // callback installed.
        initPresetParams(app);
        AdBiManager.getInstance().setAdBiCallback(new AdActionReporter());
    }

    public static String abPrefsName = "sp_ab_name_in_group";
    public static String abConditionKey = "sp_ab_key_condition_in_group";
    /**
     * Keys already marked; stored as one Gson JSON array under abConditionKey in the abPrefsName
     * prefs, and rewritten whole whenever a new key is added.
     */
    public static final Set<String> reportedKeys = Collections.synchronizedSet(new HashSet<>());

    public static void loadReportedKeys() {
        // Prefs are read only while the in-memory set is empty. An empty or unparsable string
        // leaves the set empty, so the next call reads the prefs again.
        if (reportedKeys.isEmpty()) {
            SpUtils spUtils = SpUtils.getInstance(AppContextHolder.getContext(), abPrefsName);
            String jsonString = spUtils.getString(abConditionKey, "");
            try {
                if (!TextUtils.isEmpty(jsonString)) {
                    Gson gson = new Gson();
                    Type type = new TypeToken<Set<String>>() {
                    }.getType();
                    Set<String> set = gson.fromJson(jsonString, type);
                    if (set != null) {
                        reportedKeys.addAll(set);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public static boolean isKeyReported(String key) {
        loadReportedKeys();
        return reportedKeys.contains(key);
    }

    public static void saveReportedKeys() {
        try {
            Gson gson = new Gson();
            String json = gson.toJson(reportedKeys);
            SpUtils spUtils = SpUtils.getInstance(AppContextHolder.getContext(), abPrefsName);
            spUtils.putString(abConditionKey, json);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Empty keys are ignored, and a key that is already present causes no write, so the prefs are
     * rewritten only when the set grows; marking "a" twice saves once.
     */
    public static void markKeyReported(String key) {
        if (TextUtils.isEmpty(key)) return;
        loadReportedKeys();
        if (!isKeyReported(key)) {
            reportedKeys.add(key);
            saveReportedKeys();
        }
    }

    /**
     * Shared entry point for the Reporter callback and setUuid.
     */
    public static void reportBiEvent(String event, JSONObject json) {
        BiSdk.onEvent(event, json);
        if (BiReporter.debug) {
            new StringBuilder().append("report bi event, ssid=").append(BiSdk.getSsid())
                    .append(", event=").append(event).append(", json=").append(json);
        }
    }

    /**
     * A logged-in user gets their account id as the uuid, otherwise the uuid is cleared; the
     * source tag records which branch ran.
     */
    public static void setAccountUuid(Context context, String from) {
        boolean isLogin = UserManager.isLoggedIn(context);
        new StringBuilder().append("set99Account login : ").append(isLogin);
        if (isLogin) {
            setUuid(UserManager.getUserId(context), from + "-set99Account");
        } else {
            setUuid(null, from + "-set99AccountNull");
        }
    }

    /**
     * Empty ids are skipped, so no blank androidId public parameter is sent.
     */
    public static void setAndroidIdParam(String id) {
        if (!TextUtils.isEmpty(id)) {
            new StringBuilder().append("").append(id);
            setPublicPresetParam("androidId", id);
            setUserPresetParam("", id);
        }
    }

    /**
     * Set by onRemoteAbConfigGet; until then getAbConfig does not cache.
     */
    public static boolean abConfigReady = false;

    /**
     * A JSON failure is swallowed, and in that case nothing reaches IdInfoReporter.
     */
    public static void reportIds(String did, String uuid, String ssid) {
        try {
            JSONObject json = new JSONObject();
            json.put("ssid", ssid);
            json.put("did", did);
            json.put("", uuid);
            IdInfoReporter.report(json);
        } catch (Exception ignore) {
        }
    }

    public static void registerIdObserver(final Application app) {
        BiSdk.addDataObserver(new BiDataObserver() {
            @Override
            public void onIdLoaded(String did, String uuid, String ssid) {
                Logger.d("BiLoader", "IDataObserver.onIdLoaded : " + did
                        + "" + uuid + "" + ssid);
                // Computed before setSsid overwrites the stored value. Here a first non-empty ssid
                // also counts as a change: a stored null with an incoming "s1" triggers a refresh.
                boolean needRefreshCoupon = !TextUtils.isEmpty(ssid)
                        && !TextUtils.equals(getSsid(), ssid);
                // Empty ids never overwrite an existing override.
                if (!TextUtils.isEmpty(did)) {
                    setDid(did);
                }
                if (!TextUtils.isEmpty(ssid)) {
                    setSsid(ssid);
                }
                BiReporter.reportDeviceId(did, true, "BiLoader");
                // User parameters are set on the statistic thread pool rather than on the callback
                // thread.
                ThreadPool.statistic(new Runnable() {
                    @Override
                    public void run() {
                        BiLoader.setUserParams(app, "onIdLoaded");
                    }
                });
                if (needRefreshCoupon) {
                    CouponManager.receiveCoupons(AppContextHolder.getContext());
                }
                reportIdInfo(did, uuid, ssid);
            }

            @Override
            public void onRemoteIdGet(boolean changed, String oldDid, String newDid, String oldUuid, String newUuid,
                          String oldSsid, String newSsid) {
                Logger.d("BiLoader", "IDataObserver.onRemoteIdGet : " + changed + "" + oldDid + ""
                        + newDid + "" + oldUuid + "" + newUuid
                        + "" + oldSsid + "" + newSsid);
                // Unlike onIdLoaded, this needs a non-empty stored ssid, so the first ssid ever
                // received here triggers no refresh; a stored "s1" with a new "s2" does.
                boolean needRefreshCoupon = !TextUtils.isEmpty(getSsid())
                        && !TextUtils.equals(getSsid(), newSsid);
                if (!TextUtils.isEmpty(newDid)) {
                    setDid(newDid);
                }
                if (!TextUtils.isEmpty(newSsid)) {
                    setSsid(newSsid);
                }
                BiReporter.reportDeviceId(newDid, false, "BiLoader");
                if (needRefreshCoupon) {
                    CouponManager.receiveCoupons(AppContextHolder.getContext());
                }
                reportIdInfo(newDid, newUuid, newSsid);
            }

            @Override
            public void onAbVidsChange(String did, String ssid) {
                Logger.d("BiLoader", "IDataObserver.onAbVidsChange s: " + did + "" + ssid);
            }

            @Override
            public void onRemoteConfigGet(boolean changed, JSONObject jsonObject) {
                Logger.d("BiLoader", "IDataObserver.onRemoteConfigGet : " + changed + ", jsonObject: " + jsonObject);
            }

            @Override
            public void onRemoteAbConfigGet(boolean changed, JSONObject jsonObject) {
                // Switches on caching in getAbConfig, then broadcasts an action made by appending
                // "action_ab_info_change" directly to the package name, with no separator.
                BiLoader.abConfigReady = true;
                Logger.d("BiLoader", "IDataObserver.onRemoteAbConfigGet: " + jsonObject + ",changed=" + changed);
                Intent intent = new Intent(AppContextHolder.getContext().getPackageName() + "action_ab_info_change");
                AppContextHolder.getContext().sendBroadcast(intent);
            }
        });
    }

    public static void initPresetParams(Context context) {
        int chId = GameUtilBuild.getMainChId(context);
        int subChId = GameUtilBuild.getSubChId(context);
        setAndroidIdParam(DeviceInfo.getDeviceId(context));
        Map<String, Object> preParams = new HashMap<>();
        preParams.put("app_int_channel", "" + chId);
        preParams.put("app_sub_channel", "" + subChId);
        preParams.put("app_int_version", GameUtil.getVersionCode(context,
                context.getPackageName()) + "");
        // last_activation_date is added only when a date was stored earlier.
        String lastDate = SpUtils.getInstance(context, "sp_total_info")
                .getString("SP_KEY_LAST_ACTIVATION_DATE_V1", "");
        if (!TextUtils.isEmpty(lastDate)) {
            preParams.put("last_activation_date", lastDate);
        }
        boolean isRegister99 = UserManager.isLoggedIn(context);
        preParams.put("is_99_login", isRegister99 ? "" : "");
        // True when the stored registration flag is set or the user is logged in right now.
        preParams.put("is_99_register", (SpUtils.getInstance(context, "sp_config").
                getBoolean("SP_KEY_HAS_REGISTERED", false) ||
                UserManager.isLoggedIn(context)) ? "" : "");
        String uqid = GameUtil.getUqid(context);
        if (!TextUtils.isEmpty(uqid)) {
            preParams.put("", "99-" + uqid);
            setUserPresetParam("", uqid);
        }
        String cqid = GameUtil.getCqid(context);
        if (!TextUtils.isEmpty(cqid)) {
            preParams.put("cqid", cqid);
        }
        preParams.put("is_vip_user", "");
        preParams.put("is_private_domain_user", SiYuHelper.isEligibleForWeComGroup(context) ? "" : "");
        // Flags that were never stored default to "2".
        String isStartGame = SpUtils.getInstance(context, "sp_total_info").getString("is_start_game", "2");
        String isStartGameGn = SpUtils.getInstance(context, "sp_total_info").getString("is_start_game_gn", "2");
        String isStartGameHw = SpUtils.getInstance(context, "sp_total_info").getString("is_start_game_hw", "2");
        preParams.put("is_start_game", isStartGame);
        preParams.put("is_start_game_gn", isStartGameGn);
        preParams.put("is_start_game_hw", isStartGameHw);
        // All collected values reach the SDK in one call, before PresetParamsInit runs.
        setPublicPresetParams(preParams);
        PresetParamsInit.init(context);
    }

    public static <T> void setPublicPresetParam(String key, T value) {
        if (BiReporter.debug) {
            new StringBuilder().append("setPublicPresetParam key:").append(key).append(" value:").append(value);
        }
        HashMap<String, Object> map = new HashMap<>();
        map.put(key, value);
        BiSdk.setPublicParams(map);
    }

    /**
     * The cast needs a HashMap at runtime; any other Map throws ClassCastException. Both callers
     * in this class build HashMaps.
     */
    public static void setPublicPresetParams(Map<String, Object> map) {
        if (BiReporter.debug) {
            new StringBuilder().append("setPublicPresetParam map:").append(map);
        }
        BiSdk.setPublicParams((HashMap<String, Object>) map);
    }

    /**
     * Only non-empty ids are included; when neither exists, an empty map is still sent.
     */
    public static void setCqidAndUuidParams(Context context) {
        Map<String, Object> publicParams = new HashMap<>();
        String uqid = GameUtil.getUqid(context);
        Logger.d("BiLoader", "" + uqid);
        if (!TextUtils.isEmpty(uqid)) {
            publicParams.put("", "99-" + uqid);
        }

        String cqid = GameUtil.getCqid(context);
        Logger.d("BiLoader", "get cqid: " + cqid);
        if (!TextUtils.isEmpty(cqid)) {
            publicParams.put("cqid", cqid);
        }

        setPublicPresetParams(publicParams);
    }

    public static void setUuid(String uid, String from) {
        String uuid;
        // An empty id and the literal string "null" both clear the uuid.
        if (!TextUtils.isEmpty(uid) && !"null".equals(uid)) {
            uuid = "" + uid;
        } else {
            uuid = null;
        }
        // Read before setUuid, so current_uuid in the event holds the previous value.
        String currentUuid = BiSdk.getUuid();
        new StringBuilder().append("currentUUID : ").append(currentUuid).append(", setUUID : ").append(uuid);
        BiSdk.setUuid(uuid);
        try {
            JSONObject json = new JSONObject();
            json.put("current_uuid", currentUuid);
            json.put("set_uuid", uuid == null ? "" : uuid);
            json.put("", uid == null ? "" : uid);
            // Source tags build up along the call chain. setUserParams(ctx, "onIdLoaded") reaches
            // here with from "onIdLoaded-setUserParams-set99Account", giving source
            // "onIdLoaded-setUserParams-set99Account-setUUID".
            json.put("source", from + "-setUUID");
            reportBiEvent("set_uuid", json);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The once-only values (version, registration channels, first start time) keep whatever was
     * recorded first, while storage space, game count and package name are overwritten on every
     * call. An exception in any step skips the steps after it and is only logged.
     */
    public static void setUserParams(Context context, String from) {
        try {
            setAccountUuid(context, from + "-setUserParams");
            setUserPresetParamOnce("", GameUtil.getVersionCode(context,
                    context.getPackageName()) + "");
            int chId = GameUtilBuild.getMainChId(context);
            int subChId = GameUtilBuild.getSubChId(context);
            setUserPresetParamOnce("app_reg_channel", "" + chId);
            setUserPresetParamOnce("app_reg_sub_channel", "" + subChId);
            // Because this is set once, the profile keeps the time of the first call, and the
            // timestamps of later calls are dropped.
            setUserPresetParamOnce("start_first_time", TimeUtils.formatDate(System.currentTimeMillis(), "yyyy-MM-dd HH:mm:ss"));
            setUserPresetParam("data_storage", FileUtil2.getSdCardAvailableSpace() + "");
            setUserPresetParam("overseas_game_num", SpUtils.getInstance(context,
                    "sp_total_info").getInt("SP_KEY_ACC_GAME_COUNT", 0) + "");
            ModuleHub.Companion.getInstance(context).refresh(context);
            setUserPresetParam("99_packagename", context.getPackageName());
            setUserPresetParam("is_user_uninstall", "");
        } catch (Exception e) {
            Log.e("BiLoader", "setUserParams: " + e);
        }
    }

    public static void setUserPresetParam(String key, String value) {
        if (BiReporter.debug) {
            new StringBuilder().append("setUserPresetParam key:").append(key).append(" value:").append(value);
        }
        // If put throws, an empty JSONObject is still passed to setUserProfile;
        // setUserPresetParamOnce below behaves the same.
        JSONObject publicParams = new JSONObject();
        try {
            publicParams.put(key, value);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        BiSdk.setUserProfile(publicParams);
    }

    /** Like setUserPresetParam, but a value the profile already holds is kept. */
    private static void setUserPresetParamOnce(String key, String value) {
        JSONObject publicParams = new JSONObject();
        try {
            publicParams.put(key, value);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        BiSdk.setUserProfileOnce(publicParams);
    }
}
