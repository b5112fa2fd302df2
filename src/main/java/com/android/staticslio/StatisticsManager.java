package com.android.staticslio;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * The statistics module: keeps the events that app.stats2.StatUploader and the builders hand it
 * (each a bean's ContentValues, see app.stats.BaseBean) in its own database, and posts them with
 * the common info to the behaviour URL; the basic user record (product, channel, version, new or
 * returning user) goes to the basic-data URL. Events wait in the database until the server has
 * taken them.
 */
public class StatisticsManager {
    private static final String TAG = "StatisticsManager";

    private static String smKey = "";
    private static String channel = "";
    private static String versionName = "";
    private static int userId;
    private static int productId;
    private static long newUserValidTime;
    private static boolean logEnabled;
    private static boolean debugMode;
    private static String behaveNewUrl;
    private static String basicDataUrl;
    private static String ctrlUrl;
    private static String advCtrlInfoUrl;

    private static StatisticsManager instance;

    private final Context context;
    private final EventStore store;
    private final Map<String, String> commonInfo = new HashMap<>();
    private final ExecutorService executor = Executors.newSingleThreadExecutor();
    /** stat_id -> upload cycle in seconds, from the control map. */
    private final Map<String, Integer> ctrlMap = new HashMap<>();

    private StatisticsManager(Context context) {
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        this.store = new EventStore(this.context);
    }

    public static synchronized StatisticsManager getInstance(Context context) {
        if (instance == null && context != null) {
            instance = new StatisticsManager(context);
        }
        return instance;
    }

    public static void initBasicInfo(String smKey, String channel, String versionName, int userId) {
        StatisticsManager.smKey = smKey;
        StatisticsManager.channel = channel;
        StatisticsManager.versionName = versionName;
        StatisticsManager.userId = userId;
    }

    public static void setProductId(int productId) {
        StatisticsManager.productId = productId;
    }

    public static void setNewUserValidTime(long validTime) {
        newUserValidTime = validTime;
    }

    public static void setCheckPeriod(int period, int times) {
    }

    public static void enableLog(boolean enable) {
        logEnabled = enable;
    }

    public static void saveToFile(boolean save) {
    }

    public static boolean getDebugMode() {
        return debugMode;
    }

    public static void setBehaveNewUrl(String url) {
        behaveNewUrl = url;
    }

    public static void setBasicDataUrl(String url) {
        basicDataUrl = url;
    }

    public static void setCtrlUrl(String url) {
        ctrlUrl = url;
    }

    public static void setAdvCtrlInfoUrl(String url) {
        advCtrlInfoUrl = url;
    }

    public void putExtra_common_info(String key, String value) {
        synchronized (commonInfo) {
            commonInfo.put(key, value);
        }
    }

    /** The control map ({"ctrl_info":[{"stat_id":..,"upload_cycle":..}]}) used until the server gives one. */
    public void setDefaultCtrlMap(String json) {
        try {
            JSONArray infos = new JSONObject(json).getJSONArray("ctrl_info");
            synchronized (ctrlMap) {
                for (int i = 0; i < infos.length(); i++) {
                    JSONObject info = infos.getJSONObject(i);
                    ctrlMap.put(info.optString("stat_id"), info.optInt("upload_cycle"));
                }
            }
        } catch (Exception e) {
            log("setDefaultCtrlMap: " + e);
        }
    }

    /** Keeps one event; with sendNow it is posted at once with the others that wait. */
    public void uploadBean(ContentValues values, boolean sendNow) {
        JSONObject event = new JSONObject();
        for (String key : values.keySet()) {
            try {
                event.put(key, values.getAsString(key));
            } catch (Exception ignored) {
            }
        }
        store.add(event.toString());
        if (sendNow) {
            executor.execute(this::sendEvents);
        }
    }

    public void upLoadBasicInfoStaticData(String product, String channel, int funId, boolean isPay,
                                          String abTest, boolean isNew) {
        executor.execute(() -> upLoadBasicInfoStaticDataSyncImmediate(product, channel, funId, isPay, abTest, isNew));
    }

    /** Posts the basic user record and then the waiting events; true when the server took the record. */
    public boolean upLoadBasicInfoStaticDataSyncImmediate(String product, String channel, int funId,
                                                          boolean isPay, String abTest, boolean isNew) {
        try {
            JSONObject body = common();
            body.put("product_id", product);
            body.put("channel", channel);
            body.put("funid", funId);
            body.put("pay", isPay ? 1 : 0);
            body.put("abtest", abTest);
            body.put("new_user", isNew ? 1 : 0);
            String reply = post(basicDataUrl, body);
            if (reply != null) {
                keepUqid(reply);
            }
            sendEvents();
            return reply != null;
        } catch (Exception e) {
            log("upLoadBasicInfo: " + e);
            return false;
        }
    }

    /** Posts the waiting events to the behaviour URL and drops those the server took. */
    synchronized void sendEvents() {
        List<Long> ids = new ArrayList<>();
        JSONArray events = new JSONArray();
        store.load(ids, events);
        if (ids.isEmpty()) {
            return;
        }
        try {
            JSONObject body = common();
            body.put("events", events);
            if (post(behaveNewUrl, body) != null) {
                store.remove(ids);
            }
        } catch (Exception e) {
            log("sendEvents: " + e);
        }
    }

    private JSONObject common() throws Exception {
        JSONObject body = new JSONObject();
        body.put("sm_key", smKey);
        body.put("channel", StatisticsManager.channel);
        body.put("version", versionName);
        body.put("user_id", userId);
        body.put("product", productId);
        body.put("model", Build.MODEL);
        body.put("android", Build.VERSION.SDK_INT);
        synchronized (commonInfo) {
            for (Map.Entry<String, String> e : commonInfo.entrySet()) {
                body.put(e.getKey(), e.getValue());
            }
        }
        return body;
    }

    /**
     * The server's reply to the basic user record names the statistics user id, which the app reads
     * as "statistics_uqid" (its requests, and the init tasks that wait for it: push socket, maker push).
     */
    private void keepUqid(String reply) {
        try {
            JSONObject data = new JSONObject(reply).optJSONObject("data");
            String uqid = data == null ? "" : data.optString("uqid");
            if (!TextUtils.isEmpty(uqid)) {
                context.getSharedPreferences("hello", Context.MODE_MULTI_PROCESS).edit().putString("statistics_uqid", uqid).apply();
            }
        } catch (Exception e) {
            log("keepUqid: " + e);
        }
    }

    /** The server's reply when it took the body (200), else null. */
    private String post(String url, JSONObject body) {
        if (TextUtils.isEmpty(url)) {
            log("no url for " + body);
            return null;
        }
        HttpURLConnection conn = null;
        try {
            conn = (HttpURLConnection) new URL(url).openConnection();
            conn.setConnectTimeout(15000);
            conn.setReadTimeout(15000);
            conn.setDoOutput(true);
            conn.setRequestMethod("POST");
            conn.setRequestProperty("Content-Type", "application/json; charset=utf-8");
            try (OutputStream out = conn.getOutputStream()) {
                out.write(body.toString().getBytes(StandardCharsets.UTF_8));
            }
            int code = conn.getResponseCode();
            ByteArrayOutputStream reply = new ByteArrayOutputStream();
            try (InputStream in = code < 400 ? conn.getInputStream() : conn.getErrorStream()) {
                byte[] buf = new byte[4096];
                int n;
                while (in != null && (n = in.read(buf)) > 0) {
                    reply.write(buf, 0, n);
                }
            }
            log(url + " -> " + code + " " + reply);
            return code == HttpURLConnection.HTTP_OK ? reply.toString("UTF-8") : null;
        } catch (Exception e) {
            log(url + ": " + e);
            return null;
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
        }
    }

    private static void log(String msg) {
        if (logEnabled) {
            Log.d(TAG, msg);
        }
    }

    /** The events that wait for the server. */
    static final class EventStore extends SQLiteOpenHelper {
        EventStore(Context context) {
            super(context, "staticslio.db", null, 1);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            db.execSQL("CREATE TABLE events (_id INTEGER PRIMARY KEY AUTOINCREMENT, data TEXT, time INTEGER)");
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        }

        synchronized void add(String data) {
            ContentValues row = new ContentValues();
            row.put("data", data);
            row.put("time", System.currentTimeMillis());
            getWritableDatabase().insert("events", null, row);
        }

        synchronized void load(List<Long> ids, JSONArray events) {
            try (Cursor c = getReadableDatabase().query("events", new String[]{"_id", "data"}, null, null, null, null, "_id")) {
                while (c.moveToNext()) {
                    try {
                        events.put(new JSONObject(c.getString(1)));
                        ids.add(c.getLong(0));
                    } catch (Exception ignored) {
                    }
                }
            }
        }

        synchronized void remove(List<Long> ids) {
            SQLiteDatabase db = getWritableDatabase();
            for (Long id : ids) {
                db.delete("events", "_id = ?", new String[]{String.valueOf(id)});
            }
        }
    }
}
