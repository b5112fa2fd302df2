/*
 * Sends HTTP requests through CatHttpClient and returns response bodies as strings, or null when a
 * request fails. post and httpsPost AES-encrypt the body to Base64 and pass it to postNoerpt.
 * postNoerpt and get both add a device-user header holding the Base64 of getCommonParams, whose
 * context comes from AccelerationManager.INSTANCE's application. postForm sends a multipart upload
 * without that header. getHttpConnection returns an opened connection for ranged downloads and
 * reports failures to a stat service.
 */
package com.galtenor.kxqp.util;

import android.annotation.TargetApi;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;

import com.galtenor.kxqp.GameUtil;
import app.util.Base642;
import com.galtenor.kxqp.gs.util.Decrypt;
import com.galtenor.kxqp.network.cathttp.CatHttpClient;
import com.galtenor.kxqp.network.cathttp.HttpCall;
import com.galtenor.kxqp.network.cathttp.MultipartBody;
import com.galtenor.kxqp.network.cathttp.Request;
import com.galtenor.kxqp.network.cathttp.RequestHandleUtils;
import com.galtenor.kxqp.network.cathttp.Response;
import com.galtenor.kxqp.network.cathttp.SimpleBody;
import com.galtenor.kxqp.util.info.DualaidApkInfo;
import com.galtenor.kxqp.util.info.PhoneInfo;
import com.galtenor.user.account.util.UserUtil;
import proxy.AccelerationManager;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;
import java.net.UnknownHostException;
import java.util.Map;

import org.json.JSONObject;

public class NetUtils {
    public static final String TAG = "NetUtils";
    public static final int UA_SUITE_DOWNLOAD_ERROR = 81;
    /**
     * Copied once when the class loads, so later changes to LogUtil.isDebug are not seen here.
     */
    public static boolean DEBUG = com.galtenor.kxqp.util.log.LogUtil.isDebug;

    /**
     * The same boundary goes to the MultipartBody builder and to the Content-Type header in
     * postForm; the server can split the parts only if the two match.
     */
    static String boundary = "********zm2013********";

    /**
     * Both branches encrypt the same way, so the scheme only sets the timeouts: 30 seconds through
     * httpsPost for https URLs, 15 seconds for the rest.
     */
    public static String post(String url, String content) {

        if (url.startsWith("https")) {
            return httpsPost(url, content);
        }
        return post(url, content, 15 * 1000, 15 * 1000);
    }

    /**
     * Same scheme check as post, but the caller's timeouts apply on both branches, so the result
     * does not depend on the scheme.
     */
    public static String postWithTimeOut(String url, String content, int readTimeOut, int connTimeOut){
        if (url.startsWith("https")) {
            return httpsPost(url, content,readTimeOut,connTimeOut);
        }
        return post(url, content, readTimeOut, connTimeOut);
    }

    public static String post(String url, String content, int readTimeOut, int connTimeOut) {
        // The content is encrypted before logging and sending, so postNoerpt only ever sees the
        // Base64 ciphertext.
        String encryptToBase64 = AES.encryptToBase64(content);
        if (DEBUG) {
            Log.d(TAG, url + " post content: " + content);
            Log.d(TAG, url + " post encryptToBase64: " + encryptToBase64);
        }
        return postNoerpt(url, encryptToBase64, readTimeOut, connTimeOut);
    }


    public static String httpsPost(String url, String content) {
        return httpsPost(url, content, 30 * 1000, 30 * 1000);
    }

    /**
     * 方法中不进行加密
     */
    public static String postNoerpt(String url, String content) {
        if (DEBUG) {
            Log.d(TAG, url + " post content: " + content);
        }
        // Sends content as given, with 15-second read and connect timeouts.
        return postNoerpt(url, content, 15 * 1000, 15 * 1000);
    }

    @TargetApi(Build.VERSION_CODES.ECLAIR)
    public static String postNoerpt(String url, String content, int readTimeOut, int connTimeOut) {
        // Returns the body on HTTP 200, with a null body string turned into an empty string. A
        // null response, any other status or an exception gives null, and a non-200 body is only
        // logged.
        CatHttpClient httpClient = new CatHttpClient.Builder()
                .connTimeOut(connTimeOut)
                .readTimeOut(readTimeOut)
                .build();

        Request.Builder builder = new Request.Builder()
                .url(url);
        // The common parameters are gathered on every call, and their JSON is Base64-encoded into
        // the device-user header so the server receives the device and account fields with the
        // post.
        JSONObject params = getCommonParams(AccelerationManager.INSTANCE.getApp().getApplicationContext());
        try {
            Request request = builder
                    .header("device-user", Base642.encodeToString(params.toString()))
                    .method(Request.HttpMethod.POST, new SimpleBody.Builder().setBody(content).build())
                    .build();
            HttpCall call = httpClient.newCall(request);
            Response response = call.execute();
            if (response != null) {
                if (response.code() == HttpURLConnection.HTTP_OK) {
                    String string = response.body().string();
                    if (string == null) {
                        string = "";
                    }
                    if (DEBUG) {
                        // With DEBUG on, a result that looks like Base64 is logged decrypted, and
                        // also raw when shorter than 10 characters. Other results are logged raw
                        // through splitOut.
                        if(Decrypt.isBase64(string)){
                            com.galtenor.kxqp.gs.util.LogUtil.splitOut(TAG, url + " decrypt post result : " + Decrypt.decrypt2(string, "utf-8"));
                            if(string.length() < 10){
                                Log.d(TAG, url + " post result : " + string);
                            }
                        }else{
                            com.galtenor.kxqp.gs.util.LogUtil.splitOut(TAG, url + " post result : " + string);
                        }
                    }
                    return string;
                } else {
                    String str = String.format("NetUtils/postNoerpt:thread(%s) code(%s) data(%s)", Thread.currentThread().getName(), response.code(), response.body().string());
                    Log.d(TAG, str);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    @TargetApi(Build.VERSION_CODES.ECLAIR)
    public static String httpsPost(String url, String content, int readTimeOut, int connTimeOut) {
        String encryptToBase64 = AES.encryptToBase64(content);
        if (DEBUG) {
            Log.d(TAG, url + " post content: " + content);
            Log.d(TAG, url + " post encryptToBase64: " + encryptToBase64);
        }
        return postNoerpt(url, encryptToBase64, readTimeOut, connTimeOut);
    }

    public static URLConnection getHttpConnection(String uri, String proxyStr, String range) {
        // Uses 30-second timeouts and no context, so a failure is not reported.
        return getHttpConnection(uri, proxyStr, 30 * 1000, 30 * 1000, range);
    }

    public static URLConnection getHttpConnection(String uri, String proxyStr, int readTimeOut, int connTimeOut, String range) {
        // Passes no context, so reportStat returns at once on failure.
        return getHttpConnection(uri,proxyStr,readTimeOut,connTimeOut,range,null);
    }

    public static URLConnection getHttpConnection(String uri, String proxyStr, int readTimeOut, int connTimeOut, String range, Context context) {
        // Configures and opens a connection without reading from it. Accept-Encoding identity asks
        // for an uncompressed body, so byte offsets in a Range refer to the content as stored. A
        // non-empty range is sent as the Range header. On any exception it returns null and, when
        // a context was given, reports the exception type and message.
        CatHttpClient httpClient = new CatHttpClient.Builder()
                .connTimeOut(connTimeOut)
                .readTimeOut(readTimeOut)
                .build();

        Request.Builder builder = new Request.Builder()
                .url(uri);
        HttpCall call = httpClient.newCall(builder.build());
        try {
            HttpURLConnection connection = RequestHandleUtils.mangeConfig(call);
            connection.setRequestProperty("Accept-Encoding", "identity");
            if (!TextUtils.isEmpty(range)) {
                connection.setRequestProperty("Range", range);
            }
            // A connection with output enabled is returned unconnected; it connects when the
            // caller opens its output stream.
            if (!connection.getDoOutput()) {
                connection.connect();
            }
            return connection;
        } catch (Exception e) {
            // Only these four runtime types get their own prefix; anything else, including an
            // IOException from connect, is labelled Exception. Example: a NullPointerException
            // with message x is reported as NullPointerException-x.
            String type = "Exception";
            if (e instanceof IllegalStateException) {
                type = "IllegalStateException";
            } else if (e instanceof IllegalArgumentException) {
                type = "IllegalArgumentException";
            } else if (e instanceof SecurityException) {
                type = "SecurityException";
            }else if(e instanceof NullPointerException){
                type = "NullPointerException";
            }
            String msg = type + getExceptionMsg(e);
            reportStat(context,msg);
            e.printStackTrace();
        }
        return null;
    }

    private static String getExceptionMsg(Exception e) {
        // Prefers getMessage, falls back to getLocalizedMessage marked with L, and otherwise
        // returns just a dash. The result is cut to 224 characters, so a 300-character message
        // keeps only its first 224 characters.
        String msg = "-";
        if (e != null) {
            String k = e.getLocalizedMessage();
            String v = e.getMessage();
            if (v != null) {
                msg = "-" + v;
            } else if (k != null) {
                msg = "-" + "L" + k;
            }
        }
        return msg.length() > 224 ? msg.substring(0, 224) : msg;
    }

    private static void reportStat(Context context,String msg){
        // Does nothing without a context. network is 1 on Wi-Fi, 2 on mobile data and 3 otherwise.
        // It is sent with the message and type UA_SUITE_DOWNLOAD_ERROR in an explicit intent to
        // SmtServService in this app's own package. Any failure, including a refused startService,
        // is ignored.
        if(context == null){
            return ;
        }
        int network = 1;
        try {
            if (context!=null) {
                if (!PhoneInfo.isWifiConnected(context)) {
                    if (PhoneInfo.isMobileConnected(context)) {
                        network = 2;
                    } else {
                        network = 3;
                    }
                }
            }
            Intent intent = new Intent("com.galtenor.kxqp.action.space.stat");
            intent.setComponent(new ComponentName(context.getPackageName(),
                    "com.galtenor.kxqp.SmtServService"));
            intent.putExtra("type", UA_SUITE_DOWNLOAD_ERROR);
            intent.putExtra("pk2", network);
            intent.putExtra("sk1", msg);
            context.startService(intent);
        } catch (Exception e) {
        }
    }

    @TargetApi(Build.VERSION_CODES.ECLAIR)
    public static String get(String url, int readTimeOut, int connTimeOut) {
        // Sends a GET with the same device-user header and returns the body only on HTTP 200,
        // otherwise null. Only UnsupportedEncodingException is caught here; other exceptions reach
        // the caller.
        try {
            CatHttpClient httpClient = new CatHttpClient.Builder()
                    .connTimeOut(connTimeOut)
                    .readTimeOut(readTimeOut)
                    .build();

            Request.Builder builder = new Request.Builder()
                    .url(url);
            JSONObject params = getCommonParams(AccelerationManager.INSTANCE.getApp().getApplicationContext());
            Request request = builder
                    .header("device-user", Base642.encodeToString(params.toString()))
                    .build();
            HttpCall call = httpClient.newCall(request);
            Response response = call.execute();
            if (response.code() == HttpURLConnection.HTTP_OK) {
                return response.body().string();
            }
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        return null;
    }

    public static String getHostAddress(String domain) {
        // Resolves the host of an http or https URL to one IP address string through a DNS lookup,
        // which blocks the calling thread. Input that is empty, does not start with http, is
        // malformed or names a host that cannot be resolved gives an empty string.
        String strIp = "";
        if (!TextUtils.isEmpty(domain) && domain.startsWith("http")) {
            try {
                URL url = new URL(domain);
                InetAddress name = InetAddress.getByName(url.getHost());
                if(name != null){
                    strIp = name.getHostAddress();
                }
            } catch (MalformedURLException e) {
                e.printStackTrace();
            } catch (UnknownHostException e) {
                e.printStackTrace();
            }
            return strIp;
        }
        return "";
    }

    public static String postForm(String serverUrl, Map<String, String> postParameters, Map<String, File> imagePathMap) {
        // Uploads form fields and files as multipart/form-data with a 15-second connect timeout
        // and caching off, giving every file part the same content type. Returns the body on HTTP
        // 200, otherwise null. No exception is caught here.
        CatHttpClient httpClient = new CatHttpClient.Builder()
                .connTimeOut(15000)
                .useCaches(false)
                .build();
        MultipartBody multipartBody = new MultipartBody.Builder(boundary).addForm(postParameters).addPart(imagePathMap, "application/zip;text/plain").build();
        Request request = new Request.Builder()
                .url(serverUrl)
                .header("Accept", "text/html,application/xhtml+xml,application/xml;application/zip;q=0.9,image/webp,*/*;q=0.8")
                .header("Accept-Language", "zh-CN,zh;q=0.8")
                .header("Connection", "keep-alive")
                .header("Content-Type", "multipart/form-data; boundary=" + NetUtils.boundary)
                .method(Request.HttpMethod.POST, multipartBody)
                .build();
        HttpCall call = httpClient.newCall(request);
        Response response = call.execute();
        if (response.code() == HttpURLConnection.HTTP_OK) {
            return response.body().string();
        }
        return null;
    }


    public static JSONObject getCommonParams(Context context){
        // Collects channel, version, user and device fields into a flat JSON object, with imei and
        // imsi always sent empty. If any step throws, the fields put before it are kept and the
        // rest are missing.
        JSONObject params = new JSONObject();

        try {
            params.put("chid", String.valueOf(DualaidApkInfo.getMainChId(context)));
            params.put("subchid", String.valueOf(DualaidApkInfo.getSubChId(context)));
            params.put("vc", String.valueOf(DualaidApkInfo.getApkVersion(context)));
            params.put("uid", String.valueOf(GameUtil.getUserId(context)));
            params.put("packageName", context.getPackageName());
            params.put("pkg", context.getPackageName());
            params.put("vn", DualaidApkInfo.getApkVersionName(context));
            params.put("aid", PhoneInfo.getAndroidId(context));
            params.put("imei", "");
            params.put("mainver", DualaidApkInfo.getCurrentMainVersion(context));
            params.put("api", android.os.Build.VERSION.SDK_INT);
            params.put("release", android.os.Build.VERSION.RELEASE);
            params.put("abi", android.os.Build.CPU_ABI);
            params.put("imsi", "");
            params.put("rid", UserUtil.getRid(context));
            // URLEncoder turns spaces into plus signs, which are then changed to %20: a model
            // named "Pixel 7" is sent as Pixel%207. A literal plus sign is already encoded as %2B,
            // so the replacement does not touch it.
            params.put("brand", java.net.URLEncoder.encode(android.os.Build.BRAND, "UTF-8").replaceAll("\\+", "%20"));
            params.put("manufacturer", java.net.URLEncoder.encode(android.os.Build.MANUFACTURER, "UTF-8").replaceAll("\\+", "%20"));
            params.put("model", java.net.URLEncoder.encode(android.os.Build.MODEL, "UTF-8").replace("+", "%20"));
            params.put("product", java.net.URLEncoder.encode(android.os.Build.PRODUCT, "UTF-8").replace("+", "%20"));
            params.put("isHOS", DevicesUtilsKt.isHarmonyOS());

            String internalDrivingTerm = UserUtil.getUqID(context);
            String outsideDrivingTerm = UserUtil.getCqID(context);

            params.put("uqid", internalDrivingTerm);
            params.put("cqid", outsideDrivingTerm);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return params;
    }

}
