/*
 * Performs HTTP GET requests off the main thread and hands the body or a failure reason back on
 * the main thread. fetchUrl starts one thread per call, readAll turns the response bytes into a
 * string, and the shared mainHandler posts the ResultCallback. getUserAgent supplies a default
 * User-Agent value that callers can pass in.
 */
package app.util;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.webkit.WebSettings;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class HttpFetcher {

    /**
     * Created on the first getInstance call, using double-checked locking on the class.
     */
    public static HttpFetcher instance;
    /**
     * Bound to the main looper, so callbacks run on the UI thread whichever thread fetched.
     */
    public Handler mainHandler;

    public HttpFetcher() {
        mainHandler = new Handler(Looper.getMainLooper());
    }

    public static HttpFetcher getInstance() {
        if (instance == null) {
            synchronized (HttpFetcher.class) {
                if (instance == null) {
                    instance = new HttpFetcher();
                }
            }
        }
        return instance;
    }

    /**
     * Prefers the WebView default agent; if that throws, it falls back to the "http.agent" system
     * property. An empty or null result becomes "", and fetchUrl then leaves the header out.
     */
    @TargetApi(3)
    public static String getUserAgent(Context context) {
        String userAgent = null;
        try {
            userAgent = WebSettings.getDefaultUserAgent(context);
        } catch (Exception e) {
            e.printStackTrace();
            userAgent = System.getProperty("http.agent");
        }
        if (TextUtils.isEmpty(userAgent)) {
            userAgent = "";
        }
        new StringBuilder().append("getUa: ").append(userAgent);
        return userAgent;
    }

    /**
     * Only HTTP 200 counts as success. Any other code, such as 404, gives onFailed("response
     * status is 404"). Exceptions, including readAll's wrapped IOException, give onFailed("Find
     * exception"). Both timeouts are 30 seconds, and a null callback is accepted and simply
     * skipped.
     */
    public void fetchUrl(String httpUrl, final ResultCallback callback, String userAgent) {
        new Thread(() ->{
                HttpURLConnection connection = null;
                try {
                    URL url = new URL(httpUrl);
                    connection = (HttpURLConnection) url.openConnection();
                    connection.setRequestMethod("GET");
                    connection.setReadTimeout(30 * 1000);
                    connection.setConnectTimeout(30 * 1000);
                    new StringBuilder().append("userAgent = ").append(userAgent);
                    if (!TextUtils.isEmpty(userAgent)) {
                        connection.addRequestProperty("User-Agent", userAgent);
                    }
                    final int responseCode = connection.getResponseCode();
                    if (responseCode == HttpURLConnection.HTTP_OK) {
                        InputStream inputStream = connection.getInputStream();
                        final String body = readAll(inputStream);
                        mainHandler.post((Runnable) () ->{
                                if (callback != null) {
                                    callback.onSuccess(body);
                                }
                            });
                    } else {
                        mainHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                if (callback != null) {
                                    callback.onFailed("response status is " + responseCode);
                                }
                            }
                        });
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            if (callback != null) {
                                callback.onFailed("Find exception");
                            }
                        }
                    });
                } finally {
                    if (connection != null) {
                        connection.disconnect();
                    }
                }
            }
        ).start();
    }

    /**
     * Decodes the bytes with the platform default charset through
     * ByteArrayOutputStream.toString(). Read errors are rethrown unchecked so that fetchUrl's
     * catch reports them as a failure.
     */
    public final String readAll(InputStream inputStream) {
        String result = "";
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[1024];
        int len;
        try {
            while ((len = inputStream.read(buffer)) != -1) {
                out.write(buffer, 0, len);
            }
            inputStream.close();
            result = out.toString();
            out.close();
        } catch (IOException | Error e) {
            e.printStackTrace();
            throw new RuntimeException(e);
        }
        return result;
    }

    /**
     * Calls arrive on the main thread through mainHandler, and each fetchUrl call posts one of the
     * two.
     */
    public interface ResultCallback {

        void onSuccess(String html);

        void onFailed(String reason);
    }
}
