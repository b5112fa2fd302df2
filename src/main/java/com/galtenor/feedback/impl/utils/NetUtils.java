/*
 * Synchronous HTTP helpers built on CatHttpClient, each creating a fresh client with its own
 * timeouts per call. The post and httpsPost families AES-encrypt the parameter to Base64 and then
 * funnel into postNoerpt. postNoerpt sends the given string as a raw POST body and returns the
 * response text only for status 200, otherwise logging and returning null. getHttpConnection hands
 * back an HttpURLConnection for streaming reads with an optional Range header, get and postForm
 * cover plain GET and multipart uploads, and getHostAddress resolves a URL's host through DNS.
 */
package com.galtenor.feedback.impl.utils;

import android.annotation.TargetApi;
import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.galtenor.feedback.impl.interact.util.AES;
import com.galtenor.kxqp.network.cathttp.CatHttpClient;
import com.galtenor.kxqp.network.cathttp.HttpCall;
import com.galtenor.kxqp.network.cathttp.MultipartBody;
import com.galtenor.kxqp.network.cathttp.Request;
import com.galtenor.kxqp.network.cathttp.RequestHandleUtils;
import com.galtenor.kxqp.network.cathttp.Response;
import com.galtenor.kxqp.network.cathttp.SimpleBody;
import com.galtenor.kxqp.util.log.LogUtil;

import java.io.File;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;
import java.net.UnknownHostException;
import java.util.Map;

public class NetUtils {
    public static final int UA_SUITE_DOWNLOAD_ERROR = 81;
    public static final String TAG = "NetUtils";
    /**
     * Copied from LogUtil.isDebug once, when the class initializes; it gates logging of request
     * bodies, their encrypted form and response codes.
     */
    public static boolean DEBUG = LogUtil.isDebug;
    /**
     * Used both to build the multipart body and in the Content-Type header of postForm; the two
     * must match or the server cannot split the parts.
     */
    static String boundary = "********zm2013********";

    public NetUtils() {
    }

    /**
     * @param urlString 请求地址
     * @param param     请求参数
     * @return 如果请求为https则返回https请求的结果 失败时返回null
     */
    public static String post(String urlString, String param) {
        // urlString must not be null, or startsWith throws. The https branch differs only in
        // timeouts, 30000 ms there versus 15000 ms here, and both end up AES-encrypting param
        // before postNoerpt.
        if (urlString.startsWith("https")) {
            return httpsPost(urlString, param);
        } else {
            return post(urlString, param, 15000, 15000);
        }
    }

    /**
     * @param urlString   请求地址
     * @param param       请求参数
     * @param readTimeout 读超时
     * @param connTimeOut 连接超时
     * @return 如果请求为https则返回https请求的结果 失败时返回null
     */
    public static String postWithTimeOut(String urlString, String param, int readTimeout, int connTimeOut) {
        // Both branches encrypt the same way and send with the given timeouts, so the scheme check
        // does not change the outcome here.
        if (urlString.startsWith("https")) {
            return httpsPost(urlString, param, readTimeout, connTimeOut);
        } else {
            return post(urlString, param, readTimeout, connTimeOut);
        }
    }

    /**
     * @param urlString   请求地址
     * @param param       请求参数
     * @param readTimeout 读超时
     * @param connTimeOut 连接超时
     * @return 请求结果 失败时返回null
     */
    public static String post(String urlString, String param, int readTimeout, int connTimeOut) {
        // The plain param and its encrypted form are logged only when DEBUG is set.
        String encryptRes = AES.encryptToBase64(param);
        if (DEBUG) {
            Log.d(TAG, urlString + " post content: " + param + "]");
            Log.d(TAG, urlString + " post encryptToBase64: " + encryptRes + "]");
        }
        return postNoerpt(urlString, encryptRes, readTimeout, connTimeOut);
    }

    /**
     * @param urlString 请求地址
     * @param param     请求参数
     * @return https请求的结果 失败时返回null
     */
    public static String httpsPost(String urlString, String param) {
        return httpsPost(urlString, param, 30000, 30000);
    }

    /**
     * Sends param exactly as given, without AES, with 15000 ms read and connect timeouts;
     * FeedbackUtil uses this for its issue-type request.
     */
    public static String postNoerpt(String urlString, String param) {
        return postNoerpt(urlString, param, 15000, 15000);
    }

    /**
     * @param url         请求地址
     * @param param       请求参数
     * @param readTimeout 读超时
     * @param connTimeOut 连接超时
     * @return 请求结果 失败时返回null
     */
    @TargetApi(5)
    public static String postNoerpt(String url, String param, int readTimeout, int connTimeOut) {
        // A new client per call, so the timeouts set here apply to this request only.
        CatHttpClient client = new CatHttpClient.Builder().
                connTimeOut(connTimeOut).
                readTimeOut(readTimeout).build();
        SimpleBody simpleBody = new SimpleBody.Builder().setBody(param).build();
        Request request = new Request.Builder().url(url).method(Request.HttpMethod.POST, simpleBody).build();
        HttpCall call = client.newCall(request);
        // execute returns the finished Response, so the caller waits on the network here.
        Response response = call.execute();
        if (DEBUG) {
            Log.d(TAG, url + " response code: " + response.code() + "]");
        }
        // Any status other than 200, such as 206 or 204, yields null; the body is still read, but
        // only to log it with the thread name and code.
        if (response.code() == 200) {
            return response.body().string();
        } else {
            Log.d(TAG, String.format("NetUtils/postNoerpt:thread(%s) code(%s) data(%s)",
                    Thread.currentThread().getName(),
                    response.code(),
                    response.body().string()));
        }
        return null;
    }

    /**
     * @param url         请求地址
     * @param param       请求参数
     * @param readTimeout 读超时
     * @param connTimeOut 连接超时
     * @return https请求的结果 失败时返回null
     */
    @TargetApi(5)
    public static String httpsPost(String url, String param, int readTimeout, int connTimeOut) {
        // Same steps as the four-argument post.
        String encryptRes = AES.encryptToBase64(param);
        if (DEBUG) {
            Log.d(TAG, url + " post content: " + param + "]");
            Log.d(TAG, url + " post encryptToBase64: " + encryptRes + "]");
        }
        return postNoerpt(url, encryptRes, readTimeout, connTimeOut);
    }


    /**
     * Defaults to 30000 ms read and connect timeouts and no Context.
     */
    public static URLConnection getHttpConnection(String url, String method, String param) {
        return getHttpConnection(url, method, 30000, 30000, param);
    }

    public static URLConnection getHttpConnection(String url, String method, int readTimeout, int connTimeOut, String param) {
        return getHttpConnection(url, method, readTimeout, connTimeOut, param, null);
    }

    /**
     * @param url         请求地址
     * @param method      未使用
     * @param readTimeout 读超时
     * @param connTimeOut 连接超时
     * @param param       Range请求头的值，为空时不设置
     * @param context     未使用
     * @return 已建立的连接 失败时返回null
     */
    public static URLConnection getHttpConnection(String url, String method, int readTimeout, int connTimeOut, String param, Context context) {
        CatHttpClient client = new CatHttpClient.Builder().
                connTimeOut(connTimeOut).
                readTimeOut(readTimeout).build();

        Request request = new Request.Builder().url(url).build();
        HttpCall call = client.newCall(request);
        try {
            // mangeConfig turns the call into a configured HttpURLConnection; any exception from
            // it or from connecting is printed and turned into a null return.
            HttpURLConnection connection = RequestHandleUtils.mangeConfig(call);
            // Asks for an uncompressed body, so the bytes read and any Range offsets refer to the
            // same raw content.
            connection.setRequestProperty("Accept-Encoding", "identity");
            if (!TextUtils.isEmpty(param)) {
                // param is the full header value, for example bytes=1024- to resume from byte
                // 1024.
                connection.setRequestProperty("Range", param);
            }
            // When output is enabled the connection is returned unconnected, so a request body can
            // still be written; otherwise it is connected here and the caller can read at once.
            if (!connection.getDoOutput()) {
                connection.connect();
            }

            return connection;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Builds a short error text: a leading dash, then getMessage, or L plus the localized message
     * when getMessage is null. Example: a message of timeout gives -timeout; a null exception
     * gives just the dash. The result is cut to at most 224 characters.
     */
    private static String getExceptionMsg(Exception e) {
        String msg = "-";
        if (e != null) {
            String localMsg = e.getLocalizedMessage();
            String exMsg = e.getMessage();
            if (exMsg != null) {
                msg += exMsg;
            } else if (localMsg != null) {
                msg += "L" + localMsg;
            }
        }
        if (msg.length() > 224) {
            msg = msg.substring(0, 224);
        }
        return msg;
    }

    /**
     * @param url         请求地址
     * @param readTimeout 读超时
     * @param connTimeout 连接超时
     * @return 请求结果 失败时返回null
     */
    @TargetApi(5)
    public static String get(String url, int readTimeout, int connTimeout) {
        // Unlike postNoerpt nothing is logged; any status but 200 returns null.
        CatHttpClient client = new CatHttpClient.Builder().
                connTimeOut(connTimeout).
                readTimeOut(readTimeout).build();
        Request request = new Request.Builder().url(url).build();
        HttpCall call = client.newCall(request);
        Response response = call.execute();
        String result = null;
        if (response.code() == 200) {
            result = response.body().string();
        }
        return result;
    }

    /**
     * 获取DNS得到主机解析IP
     *
     * @param url 请求地址
     * @return 主机IP 失败时返回空字符串""
     */
    public static String getHostAddress(String url) {
        String result = "";
        // Only strings starting with http, which includes https, are resolved; anything else, a
        // malformed URL or an unknown host returns the empty string.
        if (!TextUtils.isEmpty(url) && url.startsWith("http")) {
            try {
                URL curl = new URL(url);
                String domain = curl.getHost();
                // Performs a DNS lookup on the calling thread; the address comes back as text, for
                // example a dotted IPv4 string.
                InetAddress inetAddress = InetAddress.getByName(domain);
                if (inetAddress != null) {
                    result = inetAddress.getHostAddress();
                }
            } catch (MalformedURLException e) {
                e.printStackTrace();
            } catch (UnknownHostException e) {
                e.printStackTrace();
            }
        }
        return result;
    }

    public static String postForm(String url, Map<String, String> form, Map<String, File> files) {
        // Only a connect timeout is set here, and caching is turned off for the upload.
        CatHttpClient client = new CatHttpClient.Builder().connTimeOut(15000).useCaches(false).build();
        // Form fields are added before file parts, and all file parts share one content type
        // string.
        MultipartBody body = new MultipartBody.Builder(boundary)
                .addForm(form)
                .addPart(files,"application/zip;text/plain")
                .build();
        Request request = new Request.Builder()
                .url(url)
                .header("Accept","text/html,application/xhtml+xml,application/xml;application/zip;q=0.9,image/webp,*/*;q=0.8")
                .header("Accept-Language","zh-CN,zh;q=0.8")
                .header("Connection","keep-alive")
                .header("Content-Type", "multipart/form-data; boundary=" + boundary)
                .method(Request.HttpMethod.POST,body)
                .build();
        HttpCall call = client.newCall(request);
        Response response = call.execute();
        String result = null;
        // Returns the response text only for status 200, otherwise null.
        if (response.code() == 200) {
            result = response.body().string();
        }
        return result;
    }
}
