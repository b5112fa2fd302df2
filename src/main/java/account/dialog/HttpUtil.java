/*
 * Sends POST requests through one shared OkHttpClient and returns the response body as a string.
 * The encrypted paths pass the content through AesCipher.encryptBase64 and post the Base64 text,
 * while postPlain posts the content unchanged. Every path ends in executePost. That call is
 * synchronous, so callers must run it off the main thread.
 */
package account.dialog;

import android.annotation.TargetApi;

import app.plugin.resources.ClassRegistry;
import app.plugin.resources.ComponentLookup;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

public class HttpUtil {

    /**
     * Built once when the class loads and reused by every request. The cast requires the
     * registry's default object to be an OkHttpClient.
     */
    public static OkHttpClient client = (OkHttpClient) ClassRegistry.newInstanceOf(ComponentLookup.class).getDefault();
    /**
     * Copied once at class load, so later changes to LogConfig.debug do not reach it.
     */
    public static boolean debugLog = LogConfig.debug;


    /**
     * 加密, 30秒超时
     */
    public static String post2(String url, String content) {
        return postEncrypted(url, content, 30 * 1000, 30 * 1000);
    }

    /**
     * 加密, 指定超时时间
     */
    @TargetApi(5)
    public static String postEncrypted(String url, String content, int connectTimeout, int readTimeout) {
        // Throws RuntimeException before any request is made if aesKey is not 16 bytes.
        String encryptToBase64 = AesCipher.encryptBase64(content);

        if (debugLog) {
            String log = url + " post content: " + content;
            log = url + " post encryptToBase64: " + encryptToBase64;
        }
        return executePost(url, encryptToBase64, connectTimeout, readTimeout);
    }



    public static String postAuto(String url, String content) {
        // Picks the path by URL prefix: a URL starting with "https" goes to post2, and any other
        // URL goes to postEncryptedCustom. Both paths encrypt the content.
        if (url.startsWith("https")) {
            //POST 加密，30s超时
            return post2(url, content);
        } else {
            //POST 加密，15s超时
            return postEncryptedCustom(url, content, 15 * 1000, 15 * 1000);
        }
    }

    public static String postEncryptedCustom(String url, String content, int connectTimeout, int readTimeout) {
        String encryptToBase64 = AesCipher.encryptBase64(content);

        if (debugLog) {
            String log = url + " post content: " + content;
            log = url + " post encryptToBase64: " + encryptToBase64;
        }
        return executePost(url, encryptToBase64, connectTimeout, readTimeout);
    }

    /**
     * 不加密
     */
    public static String postPlain(String url, String content) {
        return executePost(url, content, 15 * 1000, 15 * 1000);
    }

    @TargetApi(5)
    public static String executePost(String url, String content, int connectTimeout, int readTimeout) {
        //定义请求内容
        RequestBody requestBody = RequestBody.create(null, content);

        // The body has no media type, so OkHttp sends the text as UTF-8 without a Content-Type
        // header.
        Request request1 = new Request.Builder()
                .url(url)
                .post(requestBody)
                .build();

        try {
            // execute() blocks until the server answers.
            Response response = client.newCall(request1).execute();
            int code = response.code();
            String logStr = String.format("NetUtils/postNoerpt:thread(%s) response code(%s)"
                    , Thread.currentThread().getName()
                    , code);

            if (response.body() != null) {
                // The body is returned whatever the status code, so a 4xx or 5xx error page comes
                // back as an ordinary string.
                return response.body().string();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Null means the call threw, for example on a network or I/O error, or the response had no
        // body. Callers must check for null.
        return null;
    }


}
