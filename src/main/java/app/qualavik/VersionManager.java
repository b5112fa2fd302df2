/*
 * Gathers app and device details and talks to the backend for three jobs: getting and caching a
 * user id, asking for update-jar info, and reporting the push registration. A process-wide
 * singleton holds an application context for the instance methods, while the uid path is static
 * and takes a context per call. getUid reads the uid from the "userInfo" preferences and, on a
 * miss, starts initUid on a background thread, which fetches XML, pulls out the uid and stores it
 * with the device id in preferences and the static aid and did fields. fillVersionInfo builds the
 * common query parameters that queryUpdateJarInfo sends.
 */
package app.qualavik;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;
import android.util.Xml;

import com.galtenor.kxqp.domain.DomainManager;
import com.galtenor.kxqp.gs.thpool.ThreadPool;
import com.galtenor.kxqp.gs.util.SpUtils;
import com.galtenor.kxqp.network.api.HttpApiManager;
import com.galtenor.kxqp.network.result.ApiResult;
import com.galtenor.kxqp.push.PushUtils;
import com.galtenor.kxqp.push.bean.PushBean;

import java.io.StringReader;
import java.io.UnsupportedEncodingException;
import java.lang.reflect.Method;
import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import retrofit2.Response;

import okhttp3.MediaType;
import okhttp3.RequestBody;

import org.json.JSONObject;
import org.xmlpull.v1.XmlPullParser;

import app.http.SimpleHttpClient;
import app.http.SimpleHttpRequest;
import app.http.SimpleHttpResponse;
import app.http.UrlUtil;
import app.info.ApkInfo;
import app.info.DeviceInfo;
import app.info.ParamEncoder;
import app.log.Logger;
import app.util.ServerUrls;

public class VersionManager {

    public Context context;
    /**
     * Shared singleton; each getInstance call with a non-null context that differs from the stored
     * one replaces that context.
     */
    public static VersionManager instance;
    /**
     * Set only by initUid after a usable uid arrives; null until then.
     */
    public static String did = null;
    public static String aid = null;

    /**
     * Synchronized so that concurrent first calls create just one instance.
     */
    public static synchronized VersionManager getInstance(Context paramContext) {
        if (instance == null) {
            instance = new VersionManager();
        }
        instance.setContext(paramContext);
        return instance;
    }

    public VersionManager setContext(Context paramContext) {
        // A null context leaves the stored one as it was; the null return is ignored by
        // getInstance, which still returns the instance.
        if (paramContext == null) {
            return null;
        }
        if (context == paramContext) {
            return this;
        }
        // The application context is kept so the long-lived singleton does not hold on to an
        // activity; if getApplicationContext gives null, the given context is used instead.
        context = ((paramContext instanceof Application)
            ? paramContext : paramContext.getApplicationContext());

        if (context == null) {
            context = paramContext;
        }
        return this;
    }

    /**
     * Writes the shared request parameters into hashMap; values are mostly strings, but compver is
     * the Integer -1. If ParamEncoder.encodeValue throws, the rest of the ABI and device fields
     * are skipped and the error is logged, while issl and sign are still added.
     */
    public static void fillVersionInfo(Context context, HashMap<Object, Object> hashMap) {
        hashMap.put("sdkver", String.valueOf(ApkInfo.getOtaVersion(context)));
        hashMap.put("apkver", String.valueOf(ApkInfo.getApkVersionCode(context)));
        hashMap.put("vn", String.valueOf(ApkInfo.getApkVersionName(context)));
        hashMap.put("compver", Integer.valueOf(-1));
        hashMap.put("mainver", ApkInfo.getCurrentMainVersion(context));
        hashMap.put("chid", String.valueOf(ApkInfo.getMainChannel(context)));
        hashMap.put("subchid", String.valueOf(ApkInfo.getSubChannel(context)));
        hashMap.put("type", ApkInfo.getPlatform(context));
        // uflag is "2" on Wi-Fi and "0" otherwise.
        hashMap.put("uflag", String.valueOf(DeviceInfo.isWifiConnected(context) ? 2 : 0));
        hashMap.put("pkg", context.getPackageName());
        hashMap.put("api", String.valueOf(Build.VERSION.SDK_INT));
        hashMap.put("release", String.valueOf(Build.VERSION.RELEASE));
        try {
            hashMap.put("abi", ParamEncoder.encodeValue(Build.CPU_ABI));
            hashMap.put("abi2", ParamEncoder.encodeValue(Build.CPU_ABI2));
            // ABI lists come from system properties; a missing property gives an empty string
            // before encoding.
            hashMap.put("abilist", ParamEncoder.encodeValue(getSystemProperty("ro.product.cpu.abilist")));
            hashMap.put("abilist32", ParamEncoder.encodeValue(getSystemProperty("ro.product.cpu.abilist32")));
            hashMap.put("abilist64", ParamEncoder.encodeValue(getSystemProperty("ro.product.cpu.abilist64")));
            hashMap.put("brand", ParamEncoder.encodeValue(Build.BRAND));
            hashMap.put("manufacturer", ParamEncoder.encodeValue(Build.MANUFACTURER));
            hashMap.put("model", ParamEncoder.encodeValue(Build.MODEL));
            hashMap.put("product", ParamEncoder.encodeValue(Build.PRODUCT));
        } catch (Exception localException) {
            Log.e("VersionManager", localException.getLocalizedMessage());
        }
        hashMap.put("issl", "1");
        hashMap.put("sign", GameUtil.getSignature(context));
    }

    /**
     * android.os.SystemProperties is not in the public SDK, so get(key, "") is called through
     * reflection. Any failure, including a missing class or method, and a null result both give an
     * empty string, so callers never receive null.
     */
    public static String getSystemProperty(String paramString) {
        try {
            Method localMethod2 = Class.forName("android.os.SystemProperties")
                .getDeclaredMethod("get", new Class[]{String.class, String.class});
            localMethod2.setAccessible(true);
            String str = (String) localMethod2.invoke(null, new Object[]{paramString, ""});
            if (str != null) {
                return str;
            }
        } catch (Exception localException) {
            return "";
        }
        return "";
    }

    public static String getReserved(Context paramContext) {
        return "";
    }

    public static Object lock = new Object();

    /**
     * Returns the stored uid, or null when context is null or nothing is stored yet. On a miss the
     * caller gets null now and a later call may find the value initUid saved; every miss schedules
     * another fetch.
     */
    public static String getUid(final Context context) {
        if (context == null) {
            return null;
        }
        // mode 4 = MODE_MULTI_PROCESS
        SharedPreferences localSharedPreferences = context.getSharedPreferences("userInfo", Context.MODE_MULTI_PROCESS);
        String str = localSharedPreferences.getString("uid", null);
        if (str != null) {
            return str;
        }
        // no cached uid yet: request one in the background
        ThreadPool.io(new Runnable() {
            @Override
            public void run() {
                initUid(context);
            }
        });
        return str;
    }

    /**
     * Makes a blocking network request, so it must not run on the main thread. The lock makes
     * concurrent callers run one at a time, but each still makes its own request.
     */
    public static String initUid(Context context) {
        synchronized (lock) {
            GameUtil.getInstance();
            String str1 = "https://folder.example/ggsgenuser.php";
            int mainChannel = ApkInfo.getMainChannel(context);
            int subChannel = ApkInfo.getSubChannel(context);
            int versionCode = ApkInfo.getApkVersionCode(context);
            String params = "&data=" +
                GameUtil.getSDKDataParam(context);
            // Channel ids, version code and the SDK data parameter are sent in the GET query
            // string.
            String str2 = str1 + "?chid=" + mainChannel + "&subchid=" + subChannel
                + "&vc=" + versionCode + "&type=4" + params;
            String xml = null;

            SimpleHttpResponse response = new SimpleHttpClient.Builder()
                .connectTimeout(30000)
                .readTimeout(30000)
                .writeTimeout(15000)
                .build()
                .newCall(new SimpleHttpRequest.Builder()
                    .url(str2)
                    .get().build()
                ).execute();
            // Any status other than 200 leaves xml null, so parsing is skipped and null is
            // returned.
            if (response.code() == HttpURLConnection.HTTP_OK) {
                xml = response.body().string();
            }
            Logger.d("VersionManager", "initUid response: " + xml);
            String uid = null;
            try {
                if ((!TextUtils.isEmpty(xml)) && (xml.length() > 0)) {
                    XmlPullParser localXmlPullParser = Xml.newPullParser();
                    localXmlPullParser.setInput(new StringReader(xml));
                    Integer localInteger1 = new Integer(localXmlPullParser.getEventType());
                    // 1 = END_DOCUMENT, 2 = START_TAG
                    while (localInteger1.intValue() != 1) {
                        // Every info start tag is read, so if several appear the uid of the last
                        // one wins.
                        if ((localInteger1.intValue() == 2) &&
                            (localXmlPullParser.getName().equalsIgnoreCase("info"))) {
                            uid = localXmlPullParser.getAttributeValue(null, "uid");
                            new StringBuilder().append("uid=").append(uid);
                        }
                        localInteger1 = new Integer(localXmlPullParser.next());
                    }

                }
                // An empty uid or "0" counts as no uid: nothing is stored, though the value is
                // still returned.
                if ((uid != null) && (uid.length() > 0) && (!uid.equals("0"))) {
                    SharedPreferences localSharedPreferences2 = context.getSharedPreferences("userInfo", Context.MODE_MULTI_PROCESS);
                    SharedPreferences.Editor localEditor = localSharedPreferences2.edit();
                    localEditor.putString("uid", uid);
                    localEditor.commit();
                    // The device id is stored as aid; once aid is known, did is reset to an empty
                    // string in both preferences and the static field. If getDeviceId gives null
                    // but an earlier run set aid, did is still cleared.
                    String str4 = DeviceInfo.getDeviceId(context);
                    if (str4 != null) {
                        localEditor.putString("aid", str4).commit();
                        VersionManager.aid = str4;
                    }
                    if (VersionManager.aid != null) {
                        localEditor.putString("did", "").commit();
                        VersionManager.did = "";
                    }

                }
                return uid;
            } catch (Exception ex) {
                new StringBuilder().append("getuser Exception:").append(ex);
                ex.printStackTrace();
            }
            // Reached only after a parse failure; the uid read before the error, possibly null, is
            // returned.
            return uid;
        }
    }

    /**
     * 查询更新JAR
     */
    public List<UpdateInfo2> queryUpdateJarInfo(int paramInt1, int paramInt2) {
        // paramInt1 is the read timeout and paramInt2 the connect timeout. Network and parse
        // failures are caught, so the result is an empty list rather than an exception.
        ArrayList arrayList = new ArrayList();
        String str1 = ServerUrls.pushBoostMpushJarUrl;
        String url = DomainManager.getInstance().checkUrl(str1);
        HashMap localHashMap = new HashMap();
        fillVersionInfo(context, localHashMap);
        try {
            PushUtils.getInstance().getManufacturer();
            // The ver parameter holds an empty JSON object, Base64-encoded in URL-safe form and
            // then URL-encoded; if URL encoding fails, the Base64 text is sent unchanged.
            JSONObject jsonObject = new JSONObject();
            new StringBuilder().append("ver source:").append(jsonObject);
            // flag 8 = Base64.URL_SAFE
            String str3 = Base64.encodeToString(jsonObject.toString().getBytes(), Base64.URL_SAFE);
            try {
                str3 = ParamEncoder.urlEncode(str3, "UTF-8");
                new StringBuilder().append("ver :").append(str3);
            } catch (UnsupportedEncodingException localUnsupportedEncodingException) {
                localUnsupportedEncodingException.printStackTrace();
                Log.e("VersionManager", "UnsupportedEncodingException");
            }
            localHashMap.put("ver", str3);
        } catch (Exception localException) {
            localException.printStackTrace();
        }

        try {
            // The parameters from fillVersionInfo plus ver are appended to the URL as a GET query.
            SimpleHttpResponse response = new SimpleHttpClient.Builder()
                .connectTimeout(paramInt2)
                .readTimeout(paramInt1)
                .writeTimeout(15000)
                .build()
                .newCall(new SimpleHttpRequest.Builder()
                    .url(UrlUtil.appendParams(url, localHashMap))
                    .get().build()
                ).execute();
            String str = null;
            if (response.code() == HttpURLConnection.HTTP_OK) {
                str = response.body().string();
            }
            // A 200 reply with a non-empty body is parsed into update entries; an empty body
            // clears the saved "updateInfo" preference, and any other status leaves both the list
            // and the preference untouched.
            boolean result = (str != null);
            if (result) {
                new StringBuilder().append("xml=").append(str);
                if (str.length() != 0) {
                    arrayList.addAll(UpdateInfo2.parseUpdateInfos(str, "VersionManager"));
                } else {
                    SharedPreferences localSharedPreferences =
                        context.getSharedPreferences("updateInfo", Context.MODE_PRIVATE);
                    localSharedPreferences.edit().putString("updateInfo", "").commit();
                }
            }
        } catch (Exception localException) {
            new StringBuilder().append("queryUpdateJarInfo e=").append(localException);
            localException.printStackTrace();
        }
        return arrayList;
    }

    /**
     * Sends pushId, manufacturer and version as JSON on a background thread, and only when a
     * network is active and bean is non-null; otherwise the call does nothing and is not retried.
     */
    public void reportPushInfo(final PushBean bean) {
        Log.e("VersionManager", "reportPushInfo: bean = " + bean);
        if (DeviceInfo.isActiveNetworkConnected(context) && bean != null) {
            ThreadPool.io(new Runnable() {
                @Override
                public void run() {
                    try {
                        JSONObject jsonObject = new JSONObject();
                        jsonObject.put("pushId", bean.getPushId());
                        jsonObject.put("pushManufacturer", bean.getPushManufacturer());
                        // pushVersion is sent as a string by appending an empty string.
                        jsonObject.put("pushVersion", bean.getPushVersion() + "");
                        new StringBuilder().append("reportPushInfo: url = ").append(ServerUrls.pushIdUrl);
                        String jsonStr = jsonObject.toString();
                        new StringBuilder().append("reportPushInfo: json = ").append(jsonStr);

                        // The request runs synchronously on the pool thread with both timeouts set
                        // to 30000.
                        Response<? extends ApiResult> response = HttpApiManager.INSTANCE.getHttpApi(context,
                                30000L, 30000L, true, ServerUrls.apiBaseUrl)
                                .reportPushId(RequestBody.create(
                                        MediaType.parse("application/json"), jsonStr))
                                .execute();
                        Logger.d("VersionManager", "reportPushInfo response: " + response);
                        if (response.isSuccessful()) {
                            ApiResult result = response.body();
                            Logger.d("VersionManager", "reportPushInfo response.body: " + result);
                            // Only a body with result code 1 counts as accepted; then the current
                            // time is saved under "last_time_report_push_info" in the
                            // "push_config" preferences.
                            if (result != null && result.getCode() == 1) {
                                SpUtils.getInstance(context, "push_config")
                                        .putLong("last_time_report_push_info",
                                                System.currentTimeMillis());
                            }
                        } else {
                            new StringBuilder().append("reportPushInfo onFailed: ").append(response.errorBody());
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        new StringBuilder().append("reportPushInfo onFailed: ").append(e);
                    }
                }
            });
        }
    }
}
