/*
 * Static helpers for posting request bodies through one shared OkHttpClient and returning the
 * response text. buildPostParams builds a JSON body from commonParamsFast, a map of app and device
 * fields computed once at class load, and adds identifiers, A/B-test data, IP, VIP state and a
 * stored DNS value on each call. postAuto and postAutoWithTimeout choose a path by URL scheme;
 * both paths Base64-encrypt the content through EncryptUtil, while postPlain sends it as is. Every
 * post ends in postNoerpt, which returns the body only on HTTP 200 and null otherwise.
 */
package app.util;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.text.TextUtils;

import com.galtenor.kxqp.gs.util.SpUtils;
import com.galtenor.kxqp.info.DataInfo;
import com.galtenor.kxqp.network.Api;
import com.galtenor.kxqp.support.oaid.OaidUtil;
import com.galtenor.kxqp.ui.vip.VipManager;

import java.net.HttpURLConnection;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

import abtest.AbTestRegistry;
import account.dialog.UserManager;
import app.qualavik.GameUtil;
import app.qualavik.VersionManager;
import app.info.ApkInfo;
import app.info.DeviceInfo;
import app.stats3.BiLoader;

import log.Logger;

import okhttp3.Call;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONObject;

public class NetworkUtils {
    /**
     * Static fields initialize in this order on first use of the class. commonParamsFast needs
     * DataInfo's application context to exist by then.
     */
    public static boolean debugMode = Logger.isDebug;
    public static OkHttpClient httpClient = Api.INSTANCE.getOkHttpClient();
    /**
     * Built once per process, so these values reflect the app and device state at class load.
     */
    public static Map<String, Object> commonParamsFast = buildCommonParamsFast();
    public static String cachedInfo = "";

    /**
     * URLEncoder writes spaces as '+', and the replace turns them into %20; for example "Pixel 7"
     * becomes "Pixel%207". Null input throws inside the try and yields "".
     */
    public static String urlEncode(String str) {
        String encodeDeviceInfo = null;
        try {
            encodeDeviceInfo = URLEncoder.encode(str, "UTF-8").replaceAll("\\+", "%20");
        } catch (Exception ignore) {
        }
        return encodeDeviceInfo == null ? "" : encodeDeviceInfo;
    }

    public static JSONObject buildPostParams(Context context) {
        // Builds a fresh JSONObject from the shared map, so the puts below change only this
        // request's body and not commonParamsFast.
        JSONObject params = new JSONObject(commonParamsFast);
        try {
            // keys[i] pairs with values[i], so both arrays must keep the same length and order.
            String[] keys = {
                    "ssid", "deviceId", "", "", "cqid",
                    "oaid", "uid",
            };
            String[] values = {
                    BiLoader.getSsid(), BiLoader.getDidOrDefault(),
                    DeviceInfo.getDeviceId(context),
                    UserManager.getAccountKey(context),
                    UserManager.getCqid(context),
                    OaidUtil.getOaid(context),
                    VersionManager.getUid(context)
            };
            for (int i = 0; i < values.length; i++) {
                String value = values[i];
                // Null or empty values are skipped, which leaves those keys out of the body
                // instead of sending empty strings.
                if (!TextUtils.isEmpty(value)) {
                    params.put(keys[i], value);
                }
            }
            params.put("", UserManager.getAccountInfo(context));
            params.put("ab_info", new JSONArray(AbTestRegistry.Companion.getReportList()));
            // The local IPv4 address is looked up only when no ipv4 key is already present.
            if (!params.has("ipv4")) {
                String ipv4 = IpUtil.getLocalIpv4(context);
                if (!TextUtils.isEmpty(ipv4)) {
                    params.put("ipv4", ipv4);
                }
            }
            VipManager vipManager = VipManager.Companion.getInstance(context);
            // Sends 1 if the user is VIP or pre-VIP, otherwise 0.
            params.put("vip", (vipManager.isVip() || vipManager.isPreVip()) ? 1 : 0);
            params.put("operatorIp", SpUtils.getInstance(context, "sp_config").getString("dns_ip_info", ""));
        } catch (Exception e) {
            e.printStackTrace();
        }
        return params;
    }

    public static String postAuto(String url, String content) {
        // The prefix test is case-sensitive. https URLs go through postEncrypted with 30 s
        // timeouts; everything else goes through postEncryptedDefault with 15 s timeouts.
        if (url.startsWith("https")) {
            return postEncrypted(url, content);
        } else {
            return postEncryptedDefault(url, content, 15000, 15000);
        }
    }

    public static String postEncrypted(String url, String content) {
        return postEncrypted(url, content, 30 * 1000, 30 * 1000);
    }

    @TargetApi(5)
    public static String postEncrypted(String url, String content, int connTimeout, int readTimeout) {
        String encryptToBase64 = EncryptUtil.encryptToBase64(content);
        if (debugMode) {
            new StringBuilder().append(url).append(" ").append("post").
                    append(" content: ").append(content);
            new StringBuilder().append(url).append(" ").append("post").
                    append(" encryptToBase64: ").append(encryptToBase64);
        }
        return postNoerpt(url, encryptToBase64, connTimeout, readTimeout);
    }

    /**
     * Device strings are URL-encoded first. Most values are stored as strings; api, productId and
     * apiPublicFlag are stored as ints.
     */
    public static Map<String, Object> buildCommonParamsFast() {
        Context context = DataInfo.getApplicationContext();
        Map<String, Object> params = new HashMap<>();
        params.put("chid", String.valueOf(ApkInfo.getChannelId(context)));
        params.put("subchid", String.valueOf(ApkInfo.getSubChannelId(context)));
        params.put("", String.valueOf(ApkInfo.getVersionCode(context)));
        params.put("packageName", context.getPackageName());
        params.put("pkg", context.getPackageName());
        params.put("", ApkInfo.getVersionName(context));
        params.put("mainver", ApkInfo.getMainVersion(context));

        params.put("api", Build.VERSION.SDK_INT);
        params.put("release", Build.VERSION.RELEASE);
        params.put("", Build.CPU_ABI);

        params.put("imsi", "");
        params.put("imei", "");
        params.put("brand", urlEncode(Build.BRAND));
        params.put("manufacturer", urlEncode(Build.MANUFACTURER));
        params.put("model", urlEncode(Build.MODEL));
        params.put("product", urlEncode(Build.PRODUCT));

        params.put("", DeviceUtils.INSTANCE.getOsBrandType());

        params.put("productId", 7000);
        params.put("apiPublicFlag", 19);
        params.put("sign", GameUtil.getSignatureMd5(context));
        return params;
    }

    //发出请求
    public static String postEncryptedDefault(String url, String content, int connTimeout, int readTimeout) {
        // The encrypted Base64 text, not the original content, becomes the request body.
        String encryptToBase64 = EncryptUtil.encryptToBase64(content);
        if (debugMode) {
            new StringBuilder().append(url).append(" ").append("post").
                    append(" content: ").append(content);
            new StringBuilder().append(url).append(" ").append("post").
                    append(" encryptToBase64: ").append(encryptToBase64);
        }
        return postNoerpt(url, encryptToBase64, connTimeout, readTimeout);
    }

    /**
     * 用来处理: 不加密
     */
    public static String postPlain(String url, String content) {
        if (debugMode) {
            new StringBuilder().append(url).append(" ").append("post")
                    .append(" content: ").append(content);
        }
        // The content is sent unencrypted, with the same 15 s timeouts as the non-https path of
        // postAuto.
        return postNoerpt(url, content, 15000, 15000);

    }

    @TargetApi(5)
    public static String postNoerpt(String url, String content, int connTimeout, int readTimeout) {
        String info;
        try {
            // A null media type sends the body without a Content-Type header.
            RequestBody requestBody = RequestBody.create(null, content);
            Request request = new Request.Builder().url(url).post(requestBody).build();
            Call call = httpClient.newCall(request);
            // execute() blocks until the response arrives, so this must run off the main thread.
            // On Android, a main-thread call throws, is caught below and yields null.
            Response response = call.execute();
            // Only 200 counts as success; any other status, including other 2xx codes, falls
            // through to return null.
            if (response.code() == HttpURLConnection.HTTP_OK && response.body() != null) {
                info = response.body().string();
                return info;
            }

            String.format("NetUtils/postNoerpt:thread(%s) code(%s) data(%s)", Thread.currentThread().getName(), response.code(), response.body().string());

        } catch (Exception e) {
            // Network errors, timeouts and malformed URLs are printed and turned into a null
            // result.
            e.printStackTrace();
        }

        return null;
    }

    /**
     * Same scheme-based choice as postAuto, but the caller supplies both timeouts for either path.
     */
    public static String postAutoWithTimeout(String url, String content, int connTimeout, int readTimeout) {
        if (url.startsWith("https")) {
            return postEncrypted(url, content, connTimeout, readTimeout);
        } else {
            return postEncryptedDefault(url, content, connTimeout, readTimeout);
        }
    }
}
