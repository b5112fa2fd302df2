/*
 * Stand-in for the BI analytics SDK (ByteDance AppLog under the names app.bisdk.*), which no
 * registry here serves: a plain stand-in that keeps what it is given (see BiSdk).
 */
package app.bisdk;

import android.app.Application;
import android.content.SharedPreferences;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Keeps the config, events, public params, user profile and uuid it is given. The device and
 * install ids are ones it makes at init and keeps in its own preferences; the A/B config is the one its
 * server (the config's domain) hands this device at init, with what was put in abConfig.
 */
public final class BiSdk {
    /** The events given to onEvent, oldest first: {event name, params}. */
    public static final List<Object[]> events = new ArrayList<>();
    public static final Map<String, Object> publicParams = new ConcurrentHashMap<>();
    public static final Map<String, String> abConfig = new ConcurrentHashMap<>();
    public static JSONObject userProfile = new JSONObject();
    public static AppConfig config;
    public static boolean debugMode;
    private static final List<BiDataObserver> observers = new ArrayList<>();
    private static String did;
    private static String iid;
    private static String uuid;

    private BiSdk() {
    }

    public static void init(Application app, AppConfig appConfig) {
        config = appConfig;
        SharedPreferences sp = app.getSharedPreferences("bisdk_ids", 0);
        did = sp.getString("did", null);
        if (did == null) {
            did = UUID.randomUUID().toString().replace("-", "");
            sp.edit().putString("did", did).apply();
        }
        // the install id: one for each install, kept with the device id
        iid = sp.getString("iid", null);
        if (iid == null) {
            iid = UUID.randomUUID().toString().replace("-", "");
            sp.edit().putString("iid", iid).apply();
        }
        List<BiDataObserver> list;
        synchronized (observers) {
            list = new ArrayList<>(observers);
        }
        for (BiDataObserver o : list) {
            o.onIdLoaded(did, iid, getSsid());
        }
        // the SDK's fetch of the remote A/B config at start, off the caller's thread
        new Thread(() -> fetchAbConfig(list), "bisdk-abconfig").start();
    }

    /** Asks the server for this device's A/B groups, keeps them and tells the observers; nothing when it can't be had. */
    static void fetchAbConfig(List<BiDataObserver> list) {
        try {
            java.net.URL url = new java.net.URL(config.uriConfig.domain + "/bisdk/abconfig?did=" + did);
            String body;
            try (java.io.InputStream in = url.openStream()) {
                body = new String(in.readAllBytes(), java.nio.charset.StandardCharsets.UTF_8);
            }
            JSONObject groups = new JSONObject(body).getJSONObject("data");
            boolean changed = false;
            for (java.util.Iterator<String> it = groups.keys(); it.hasNext(); ) {
                String k = it.next();
                changed |= !groups.getString(k).equals(abConfig.put(k, groups.getString(k)));
            }
            for (BiDataObserver o : list) {
                o.onRemoteAbConfigGet(changed, new JSONObject(abConfig));
            }
        } catch (Exception e) {
            if (config.logger != null) {
                config.logger.log("A/B config not fetched", e);
            }
        }
    }

    public static void setDebugMode(boolean debug) {
        debugMode = debug;
    }

    public static void addDataObserver(BiDataObserver observer) {
        synchronized (observers) {
            observers.add(observer);
        }
    }

    public static void onEvent(String event, JSONObject params) {
        synchronized (events) {
            events.add(new Object[]{event, params});
        }
    }

    public static String getAbConfig(String key, String defaultValue) {
        String v = abConfig.get(key);
        return v != null ? v : defaultValue;
    }

    public static String getDid() {
        return did;
    }

    /** The session id: the device id while the SDK runs (none before init). */
    public static String getSsid() {
        return did;
    }

    public static String getUuid() {
        return uuid;
    }

    public static void setUuid(String id) {
        uuid = id;
    }

    public static void setPublicParams(HashMap<String, Object> params) {
        for (Map.Entry<String, Object> e : params.entrySet()) {
            if (e.getValue() != null) {
                publicParams.put(e.getKey(), e.getValue());
            }
        }
    }

    /** The public parameters every event carries. */
    public static JSONObject getPresetParams() {
        return new JSONObject(publicParams);
    }

    /** The A/B experiments this device is in, each with its version id ("vid"). */
    public static JSONObject getAbTestStat() {
        JSONObject stat = new JSONObject();
        try {
            for (Map.Entry<String, String> e : abConfig.entrySet()) {
                stat.put(e.getKey(), new JSONObject().put("vid", e.getValue()));
            }
        } catch (Exception ignored) {
        }
        return stat;
    }

    public static void setUserProfile(JSONObject profile) {
        try {
            for (java.util.Iterator<String> it = profile.keys(); it.hasNext(); ) {
                String k = it.next();
                userProfile.put(k, profile.get(k));
            }
        } catch (Exception ignored) {
        }
    }

    /** Like setUserProfile, but a key the profile already holds keeps its value. */
    public static void setUserProfileOnce(JSONObject profile) {
        try {
            for (java.util.Iterator<String> it = profile.keys(); it.hasNext(); ) {
                String k = it.next();
                if (!userProfile.has(k)) {
                    userProfile.put(k, profile.get(k));
                }
            }
        } catch (Exception ignored) {
        }
    }
}
