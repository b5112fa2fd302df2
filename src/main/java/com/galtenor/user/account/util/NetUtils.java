/*
 * Sends text to a URL by HTTP POST and returns the response body as a string. The text is passed
 * through AES.encryptToBase64 first, then postNoerpt sends the result with OkHttp and blocks until
 * the reply arrives, so callers must run off the main thread. post picks httpsPost for URLs
 * starting with "https", which uses 30-second default timeouts instead of 15. An I/O failure
 * surfaces as a null return.
 */
package com.galtenor.user.account.util;

import android.annotation.TargetApi;
import android.os.Build;
import android.util.Log;

import java.io.IOException;
import java.util.concurrent.TimeUnit;

import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.OkHttpClient;

public class NetUtils {
	public static final String TAG = "NetUtils";
	public static boolean DEBUG = false;

	public static final int UA_SUITE_DOWNLOAD_ERROR = 0x51;

	static String boundary = "********zm2013********";
	public static String post(String url, String text){
		if (url.startsWith("https")) {
			return httpsPost(url, text);
		}
		return post(url, text, 15000, 15000);
	}

	public static String postWithTimeOut(String url, String text, int connegTimeout, int rwTimeout){
		if (url.startsWith("https")) {
			return httpsPost(url, text, connegTimeout, rwTimeout);
		}
		return post(url, text, connegTimeout, rwTimeout);
	}

	public static String post(String url, String text, int connegTimeout, int rwTimeout){

		String res = null;

		String encryptRes = AES.encryptToBase64(text);

		if (DEBUG) {
			Log.d(TAG, url + " post content: " + text);
			Log.d(TAG, url + " post encryptToBase64: " + encryptRes);
		}
		res = postNoerpt(url, encryptRes, connegTimeout, rwTimeout);

		return res;
	}

	public static String httpsPost(String url, String text) {
		return httpsPost(url, text, 30000, 30000);
	}

	public static String postNoerpt(String url, String encryptRes) {
		return postNoerpt(url, encryptRes, 15000, 15000);
	}

	@TargetApi(Build.VERSION_CODES.ECLAIR)
	public static String postNoerpt(String url, String encryptRes, int connegTimeout, int rwTimeout) {
		String res = null;
		// A new client is built on each call; rwTimeout covers both read and write, and
		// connegTimeout covers only the connect, all in milliseconds.
		OkHttpClient client = new OkHttpClient.Builder().writeTimeout(rwTimeout, TimeUnit.MILLISECONDS)
				.readTimeout(rwTimeout, TimeUnit.MILLISECONDS)
				.connectTimeout(connegTimeout, TimeUnit.MILLISECONDS)
				.build();
		// A null media type sends the body with no Content-Type header.
		RequestBody body = RequestBody.create(null, encryptRes);
		Request request = new Request.Builder()
				.url(url)
				.post(body).build();
		try {
			Response response = client.newCall(request).execute();
			Log.d(TAG, String.format("NetUtils/postNoerpt:thread(%s) response code(%s)",
					Thread.currentThread().getName(), response.code()));
			// The body is returned whatever the status code; the code is only logged.
			if (response.body() != null) {
				res = response.body().string();
			}
		} catch (IOException e) {
			e.printStackTrace();
		}

		return res;
	}

	@TargetApi(Build.VERSION_CODES.ECLAIR)
	public static String httpsPost(String url, String text, int connegTimeout, int rwTimeout) {
		String res = null;

		String encryptRes = AES.encryptToBase64(text);

		if (DEBUG) {
			Log.d(TAG, url + " post content: " + text);
			Log.d(TAG, url + " post encryptToBase64: " + encryptRes);
		}
		res = postNoerpt(url, encryptRes, connegTimeout, rwTimeout);

		return res;
	}

	private static String getExceptionMsg(Exception e) {
		/*
		 * 获取错误信息
		 */
		String errorMsg = "-";
		if (e != null) {
			//异常
			String lstr = e.getLocalizedMessage();
			String msg = e.getMessage();
			if (msg != null) {
				errorMsg += msg;
			} else if (lstr != null) {
				errorMsg += "L";
				errorMsg += lstr;
			}
		}

		// The text starts with "-" and is cut to 224 characters (255 minus 31), so a 300-character
		// message gives "-" plus its first 223 characters.
		if (errorMsg.length() > (255 - 31)) {
			//截断错误信息
			errorMsg = errorMsg.substring(0, 224);
		}
		return errorMsg;
	}

}
