/*
 * Fetches upload tokens and sends feedback as AES-encrypted POST bodies whose responses are
 * decrypted and parsed with Gson, and uploads image files as multipart form data. getUploadToken
 * and sendFeedBack share postHttpRequest, which fills a UserHttpResponse. uploadImage builds the
 * key and token fields and passes them with one file to postFileRequest. That method writes the
 * text parts from getStrParams, then each file part, then the closing delimiter. The public
 * methods return null when the status isn't 200, the body is empty, or Gson parsing fails.
 */
package com.galtenor.feedback.impl.interact;

import android.text.TextUtils;
import android.util.Log;

import com.galtenor.feedback.impl.interact.data.CDNData;
import com.galtenor.feedback.impl.interact.data.ResponseFeedback;
import com.galtenor.feedback.impl.interact.data.ResponseToken;
import com.galtenor.feedback.impl.interact.util.AES;
import com.galtenor.feedback.impl.interact.util.Decrypt;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

public class UserInteract {

	private static final String TAG = "USER_INTERACT";

	/**
	 * Generated once when the class loads, so every multipart request in the process shares the
	 * same boundary.
	 */
	private static final String BOUNDARY = UUID.randomUUID().toString();

	private static final String PREFIX = "--";

	private static final String LINE_END = "\r\n";

	private static final String CONTENT_TYPE = "multipart/form-data";

	private static final String CHARSET = "utf-8";

	/**
	 * Eight seconds, used only by postFileRequest; postHttpRequest sets its own 30000 ms timeouts.
	 */
	private static final int TIME_OUT = 8 * 1000;

	/*
	 * 获取上传令牌
	 */
	public static ResponseToken.TokenInfo getUploadToken(String url,
			String param) {
		
		// A null or empty param returns null before anything is encrypted or sent.
		if (TextUtils.isEmpty(param)) {
			return null;
		}
		String ciphertext = AES.encryptToBase64(param);

		UserHttpResponse mResponse = postHttpRequest(url, ciphertext);

		// mResponse is never null, because postHttpRequest always returns an object and marks
		// success only on status 200.
		if (mResponse.isSuccess && !TextUtils.isEmpty(mResponse.body)) {

			String decrypte = Decrypt.decrypt(mResponse.body);

			try {
				// Only the data field of the parsed token response is returned.
				return new Gson().fromJson(decrypte, ResponseToken.class).data;
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return null;
	}

	public static CDNData uploadImage(String name, String key, String cdnUrl,
			String url, String imagePath) {

		CDNData mCDNData = null;
		Map<String, String> param = new HashMap<String, String>();
		Map<String, File> files = new HashMap<String, File>();
		// With name "img" and a clock reading of 42 ms, this gives "img42.jpg"; with imagePath
		// "a/b", the key becomes "a/b/img42.jpg".
		name = name + String.valueOf(System.currentTimeMillis()) + ".jpg";
		
		param.put("key", imagePath + "/" + name);
		param.put("token", key);
		// The generated name becomes the part's filename; the bytes come from the local file at
		// url, while cdnUrl is where the request goes.
		files.put(name, new File(url));

		String http = postFileRequest(cdnUrl, param, files);

		// http is null whenever postFileRequest caught an exception, and then null is returned.
		if (http != null) {
			try {
				mCDNData = new Gson().fromJson(http,
						new TypeToken<CDNData>() {
						}.getType());
			} catch (Exception e) {
				e.printStackTrace();
			}

		}

		return mCDNData;
	}

	public static ResponseFeedback sendFeedBack(String url, String param) {

		// Unlike getUploadToken, there is no empty-param check before encrypting.
		String ciphertext = AES.encryptToBase64(param);

		UserHttpResponse mResponse = postHttpRequest(url, ciphertext);

		if (mResponse.isSuccess && !TextUtils.isEmpty(mResponse.body)) {
			String decrypte = Decrypt.decrypt(mResponse.body);

			try {
				return new Gson().fromJson(decrypte, ResponseFeedback.class);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return null;
	}

	private static UserHttpResponse postHttpRequest(String strUrl, String param) {
		UserHttpResponse result = new UserHttpResponse();
		HttpURLConnection connection = null;

		try {
			connection = (HttpURLConnection) new URL(strUrl).openConnection();
			connection.setRequestMethod("POST");
			connection.setReadTimeout(30000);
			connection.setConnectTimeout(30000);
			connection.setDoOutput(true);
			OutputStream os = connection.getOutputStream();
			// getBytes here uses the platform default charset, while postFileRequest encodes with
			// utf-8.
			os.write(param.getBytes());
			os.flush();
			os.close();

			// Any other status leaves isSuccess false and body null.
			if (connection.getResponseCode() == 200) {

				InputStream in = connection.getInputStream();

				String body = getStringFromInputStream(in);

				result.isSuccess = true;
				result.body = body;

			} else {
				Log.i(TAG, "failed");
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			// Disconnecting in finally releases the connection on both the success and the
			// exception paths.
			if (connection != null)
				connection.disconnect();
		}
		return result;
	}

	private static String postFileRequest(String strUrl,
			Map<String, String> param, Map<String, File> files) {
		StringBuilder result = null;
		// The closing delimiter carries two trailing dashes, which mark the end of the multipart
		// body.
		String endMsg = "--" + BOUNDARY + "--\r\n";
		HttpURLConnection httpURLConnection = null;

		try {
			httpURLConnection = (HttpURLConnection) new URL(strUrl)
					.openConnection();

			httpURLConnection.setRequestMethod("POST");
			httpURLConnection.setReadTimeout(TIME_OUT);
			httpURLConnection.setConnectTimeout(TIME_OUT);
			httpURLConnection.setDoOutput(true);
			httpURLConnection.setDoInput(true);
			httpURLConnection.setUseCaches(false);
			httpURLConnection.setRequestProperty("Connection", "Keep-Alive");
			httpURLConnection.setRequestProperty("Charset", "UTF-8");
			httpURLConnection.setRequestProperty("Content-Type", CONTENT_TYPE
					+ ";boundary=" + BOUNDARY);

			DataOutputStream mDataOutputStream = new DataOutputStream(
					httpURLConnection.getOutputStream());
			// All text fields go out before any file part.
			mDataOutputStream.write(getStrParams(param).toString().getBytes(CHARSET));
			mDataOutputStream.flush();

			StringBuilder contentBody = new StringBuilder();
			for (Map.Entry<String, File> file : files.entrySet()) {
				contentBody.append(PREFIX);
				contentBody.append(BOUNDARY);
				contentBody.append(LINE_END);
				contentBody
						.append("Content-Disposition: form-data; name=\"file\"; filename=\""
								+ file.getKey() + "\"" + LINE_END);
				contentBody
						.append("Content-Type: application/octet-stream"
								+ LINE_END);
				contentBody.append("Content-Transfer-Encoding: binary"
						+ LINE_END);
				contentBody.append(LINE_END);

				mDataOutputStream.write(contentBody.toString().getBytes(CHARSET));
				mDataOutputStream.flush();

				// The file is streamed in 1 KB chunks, and the stream is closed in finally even if
				// a write throws.
				InputStream in = new FileInputStream(file.getValue());
				try {
					int bytes = 0;
					byte[] bufferOut = new byte[1024];
					while ((bytes = in.read(bufferOut)) != -1) {
						mDataOutputStream.write(bufferOut, 0, bytes);
					}
				} finally {
					in.close();
				}
				// This CRLF ends the file bytes so the next delimiter starts on its own line.
				mDataOutputStream.writeBytes(LINE_END);
			}

			mDataOutputStream.writeBytes(endMsg);
			mDataOutputStream.flush();
			mDataOutputStream.close();

			InputStream mInputStream = httpURLConnection.getInputStream();
			BufferedReader mBufferedReader = new BufferedReader(
					new InputStreamReader(mInputStream));
			String s;
			result = new StringBuilder();
			// readLine drops line breaks, so a multi-line response is joined into one string.
			while ((s = mBufferedReader.readLine()) != null) {
				result.append(s);
			}

		} catch (Exception e) {
			e.printStackTrace();
			Log.e(TAG, "post files:" + e.toString());
			// Any failure returns null, including an error status, because getInputStream then
			// throws.
			return null;
		} finally {
			if (httpURLConnection != null)
				httpURLConnection.disconnect();
		}
		return result.toString();
	}

	/**
	 * Each entry becomes a delimiter line, three header lines, a blank line, the value and a CRLF;
	 * ("token","t") ends with "\r\n\r\nt\r\n".
	 */
	private static StringBuilder getStrParams(Map<String, String> strParams) {
		StringBuilder strSugar = new StringBuilder();
		for (Map.Entry<String, String> entry : strParams.entrySet()) {
			strSugar.append(PREFIX);
			strSugar.append(BOUNDARY);
			strSugar.append(LINE_END);
			strSugar.append("Content-Disposition: form-data; name=\""
					+ entry.getKey() + "\"" + LINE_END);
			strSugar.append("Content-Type: text/plain; charset=" + CHARSET
					+ LINE_END);
			strSugar.append("Content-Transfer-Encoding: 8bit" + LINE_END);
			strSugar.append(LINE_END);
			strSugar.append(entry.getValue());
			strSugar.append(LINE_END);
		}
		return strSugar;
	}

	/**
	 * Reads the whole stream into memory, decoding it with the default charset; it returns "" if
	 * reading fails.
	 */
	private static String getStringFromInputStream(InputStream in) {
		ByteArrayOutputStream mByteArrayOutputStream = new ByteArrayOutputStream();
		byte[] b = new byte[1024];
		int n = 0;
		String body = "";
		try {
			while ((n = in.read(b)) != -1) {
				mByteArrayOutputStream.write(b, 0, n);
			}
			in.close();
			body = mByteArrayOutputStream.toString();
			mByteArrayOutputStream.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return body;
	}

	/**
	 * The defaults mean failure, so a caller sees success only when postHttpRequest reaches its
	 * 200 branch.
	 */
	static class UserHttpResponse {
		boolean isSuccess = false;
		String body = null;
	}
}
