/*
 * Sends feedback and token requests as JSON over HTTP POST and uploads files as
 * multipart/form-data, parsing each reply with Gson. fetchToken and fetchTokenInfo go through
 * postJson to postWithHeaders, and sendFeedback calls postWithHeaders directly. In encrypted mode
 * each of these encrypts the request body with Encryptor and decrypts a non-empty reply with
 * Decryptor before parsing it. uploadCdnFile and uploadImage build a key and token form plus one
 * file entry, send it through postMultipart, which uses buildFormFields, and parse the reply as
 * CDNData. The one shared state is BOUNDARY, which the form fields, the file parts and the
 * Content-Type header must all agree on. Failures are caught and printed, and come back as null or
 * as success=false rather than as exceptions.
 */
package app.feedback2;

import android.text.TextUtils;
import android.util.Log;

import com.android.feedback.impl.interact.data.CDNData;
import com.android.feedback.impl.interact.data.ResponseFeedback;
import com.android.feedback.impl.interact.data.ResponseToken;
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

import app.crypto.Decryptor;
import app.crypto.Encryptor;

public class FeedbackUploader {
    /**
     * Generated once when the class loads, so every multipart body in the process uses the same
     * delimiter, matching the boundary declared in postMultipart's Content-Type header.
     */
    public static final String BOUNDARY = UUID.randomUUID().toString();

    /**
     * success becomes true only on an HTTP 200 reply, and body then holds the whole response text;
     * on any other code or an exception both keep their defaults of false and null.
     */
    public static class HttpResult
    {
        public boolean success = false;
        public String body = null;
    }

    /**
     * Each map entry becomes one text part: a delimiter line, three header lines, a blank line,
     * then the value and CRLF. For example, token=t gives "--B", the headers, "", "t". No closing
     * delimiter is written here, because postMultipart appends the file parts and the terminator
     * after this text. An empty map yields an empty builder, and keys and values are inserted
     * without escaping.
     */
    public static StringBuilder buildFormFields(Map<String, String> params) {
        StringBuilder param = new StringBuilder();
        for (Map.Entry<String, String> entry : params.entrySet()) {
            param.append("--").append(BOUNDARY).append("\r\n");
            param.append("Content-Disposition: form-data; name=\"" + entry.getKey() + "\"\r\n");
            param.append("Content-Type: text/plain; charset=" + "utf-8" + "\r\n");
            param.append("Content-Transfer-Encoding: 8bit\r\n");
            param.append("\r\n");
            param.append(entry.getValue()).append("\r\n");
        }
        return param;
    }

    /**
     * Copies the stream in 1 KB chunks until read returns -1, then decodes the bytes with the
     * platform default charset. On an exception it returns "" rather than null, and the input
     * stream is then left open.
     */
    public static String readStream(InputStream inputStream) {
        ByteArrayOutputStream bo = new ByteArrayOutputStream();
        String result = "";
        try {
            byte[] buffer = new byte[1024];
            int len = 0;
            while ((len = inputStream.read(buffer)) != -1) {
                bo.write(buffer, 0, len);
            }
            inputStream.close();
            result = bo.toString();
            bo.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * Always uses encrypted mode.
     */
    public static ResponseToken.TokenInfo fetchToken(String url, String json)
    {
        return fetchTokenInfo(url, json, true);
    }

    /**
     * A null or empty json returns null without any request being made. The result is the data
     * member of the parsed ResponseToken. It is null on a non-200 reply, an empty body, or a
     * decrypt or parse exception.
     */
    public static ResponseToken.TokenInfo fetchTokenInfo(String url, String json, boolean isEncrypt)
    {
        if (TextUtils.isEmpty(json)) {
            return null;
        }

        String tmpJson = json;

        if (isEncrypt) {
            tmpJson = Encryptor.encrypt(json);
        }

        // !isEncrypt means the application/json Content-Type is sent only for plain JSON, not for
        // the encrypted payload.
        final HttpResult json_response = postJson(url, tmpJson, !isEncrypt);
        if (json_response.success) {
            if (!TextUtils.isEmpty(json_response.body)) {

                tmpJson = json_response.body;

                if (isEncrypt) {
                    tmpJson = Decryptor.decrypt(tmpJson);
                }

                try {
                    Gson gson = new Gson();
                    ResponseToken response = gson.fromJson(tmpJson, ResponseToken.class);
                    return response.data;
                }
                catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        return null;
    }

    /**
     * Writes the text fields, then one part per file, then the closing delimiter, with 8 second
     * connect and read timeouts. It returns the reply lines joined without line breaks, or null on
     * any exception. That includes an HTTP error status, since getInputStream throws for 4xx and
     * 5xx codes. The connection is always disconnected in finally.
     */
    public static String postMultipart(String actionUrl, Map<String, String> params,Map<String, File> files)
    {
        HttpURLConnection conn = null;
        try {
            URL url = new URL(actionUrl);
            conn = (HttpURLConnection)url.openConnection();
            conn.setRequestMethod("POST");
            conn.setReadTimeout(8000);
            conn.setConnectTimeout(8000);

            conn.setDoOutput(true);
            conn.setDoInput(true);
            conn.setUseCaches(false);
            conn.setRequestProperty("Connection", "Keep-Alive");
            conn.setRequestProperty("Charset", "UTF-8");
            conn.setRequestProperty("Content-Type", "multipart/form-data;boundary=" + BOUNDARY);

            DataOutputStream outStream = new DataOutputStream(conn.getOutputStream());
            outStream.write(buildFormFields(params).toString().getBytes("UTF-8"));
            outStream.flush();

            // Every file part uses the form field name "file", and the map key becomes its
            // filename. Contents are streamed in 1 KB chunks, and fin is closed even if a write
            // fails.
            for (Map.Entry<String, File> file : files.entrySet()) {
                StringBuilder sb1 = new StringBuilder();
                sb1.append("--").append(BOUNDARY).append("\r\n");
                sb1.append("Content-Disposition: form-data; name=\"file\"; filename=\"" + file.getKey() + "\"\r\n");
                sb1.append("Content-Type: application/octet-stream\r\n");
                sb1.append("Content-Transfer-Encoding: binary\r\n");
                sb1.append("\r\n");
                outStream.write(sb1.toString().getBytes("UTF-8"));
                outStream.flush();

                InputStream fin = new FileInputStream(file.getValue());
                try {
                    int bytes = 0;
                    byte[] buffer = new byte[1024];
                    while ((bytes = fin.read(buffer)) != -1) {
                        outStream.write(buffer, 0, bytes);
                    }
                } finally {
                    fin.close();
                }
                // The CRLF ends the binary content so that the next "--" delimiter starts on its
                // own line.
                outStream.writeBytes("\r\n");
            }


            // 请求结束标志
            String end_data = "--" + BOUNDARY + "--" + "\r\n";
            // "--boundary--" ends the body and must follow the last file part, and the stream must
            // be closed before the response is read.
            outStream.writeBytes(end_data);
            outStream.flush();
            outStream.close();
            // readLine strips line terminators, so a multi-line reply arrives as one string
            // without line breaks.
            InputStream in = conn.getInputStream();
            BufferedReader br = new BufferedReader(new InputStreamReader(in));
            StringBuilder sb2 = new StringBuilder();
            String line = null;
            while ((line = br.readLine())!= null){
                sb2.append(line);
            }

            return sb2.toString();
        } catch (Exception e) {
            e.printStackTrace();
            Log.e("USER_INTERACT", "post files:" + e.toString());
        } finally {
            if (null != conn) {
                conn.disconnect();
            }
        }

        return null;
    }

    public static HttpResult postJson(String url, String json, boolean isPlainText) {
        return postWithHeaders(url, json, isPlainText, null);
    }

    /**
     * The caller's headers are set after Content-Type, so a header named Content-Type replaces the
     * JSON one. The body is encoded with the platform default charset, and only a 200 response
     * counts as success, so 201 or 204 give success=false. A null json throws inside the try block
     * and also yields success=false.
     */
    public static HttpResult postWithHeaders(String url, String json, boolean isPlainText, Map<String, String> headers) {
        HttpResult result = new HttpResult();
        HttpURLConnection conn = null;
        try {
            URL urlPost = new URL(url);
            conn = (HttpURLConnection) urlPost.openConnection();
            // 设置请求路径：POST方式
            conn.setRequestMethod("POST");

            // 设置参数类型是json格式
            if (isPlainText) {
                conn.setRequestProperty("Content-Type", "application/json");
            }

            if (null != headers && !headers.isEmpty()) {
                for (String key : headers.keySet()) {
                    conn.setRequestProperty(key, headers.get(key));
                }
            }

            // 设置超时时间
            conn.setReadTimeout(30 * 1000);
            conn.setConnectTimeout(30 * 1000);
            // 允许输出
            conn.setDoOutput(true);

            // 把json字符串写出到Http服务器
            OutputStream out = conn.getOutputStream();

            byte[] bytes = json.getBytes();
            out.write(bytes);
            out.flush();
            out.close();

            // 如果返回值正常，数据在网络中是以流的形式得到服务端返回的数据
            if (conn.getResponseCode() == HttpURLConnection.HTTP_OK) {
                InputStream inputStream = conn.getInputStream();
                String respStr = readStream(inputStream);
                result.success = true;
                result.body = respStr;
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (null != conn) {
                conn.disconnect();
            }
        }
        return result;
    }

    /**
     * Unlike fetchTokenInfo, it does not check json for emptiness. map is forwarded as request
     * headers, and the whole ResponseFeedback is returned, or null on a non-200 reply, an empty
     * body or a parse failure.
     */
    public static ResponseFeedback sendFeedback(String url, String json, boolean isEncrypt, Map<String, String> map)
    {
        ResponseFeedback ret = null;

        String tmpJson = json;

        new StringBuilder()
                .append("sendFeedBack: needEncrypt=")
                .append(isEncrypt);

        if (isEncrypt) {
            tmpJson = Encryptor.encrypt(json);
        }

        final HttpResult json_response = postWithHeaders(url, tmpJson, !isEncrypt, map);
        if (json_response.success) {
            if (!TextUtils.isEmpty(json_response.body)) {

                tmpJson = json_response.body;

                if (isEncrypt) {
                    tmpJson = Decryptor.decrypt(tmpJson);
                }

                try {
                    Gson gson = new Gson();
                    ret = gson.fromJson(tmpJson, ResponseFeedback.class);
                    return ret;
                }
                catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        return ret;
    }

    /**
     * The storage key and the part filename come from the last path segment only. For example,
     * filename "/sdcard/a/log.zip" with local_dir "fb" gives key "fb/log.zip" and filename
     * "log.zip". The token travels as a form field beside the key.
     */
    public static CDNData uploadCdnFile(
            String token,
            String url,
            String filename,
            String local_dir)
    {
        CDNData uploadFileData = null;
        File cfile = new File(filename);

        Map<String, String> params = new HashMap<>();
        params.put("key", local_dir + "/" + cfile.getName());
        params.put("token", token);

        Map<String, File> files = new HashMap<>();
        files.put(cfile.getName(), cfile);
        String result = postMultipart(url, params, files);

        if (null != result)
        {
            try {
                Gson gson = new Gson();
                // Gson.fromJson returns null for an empty reply, so a null result can mean either
                // a failed upload or an empty body.
                uploadFileData = gson.fromJson(result, new TypeToken<CDNData>() {}.getType());
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return uploadFileData;
    }


    /**
     * The upload name is prefix plus the current milliseconds plus ".jpg", so prefix "img_" at
     * time 1234 gives "img_1234.jpg" and key "shots/img_1234.jpg" for subdir "shots". The local
     * file at path is sent under that name whatever its real name. Two calls in the same
     * millisecond with the same prefix produce the same key.
     */
    public static CDNData uploadImage(
            String prefix,
            String token,
            String uploadUrl,
            String path,
            String subdir)
    {
        CDNData ret = null;

        String uuid = prefix + String.valueOf(System.currentTimeMillis()) + ".jpg";
        Map<String, String> params = new HashMap<>();
        params.put("key", subdir + "/" + uuid);
        params.put("token", token);
        Map<String, File> files = new HashMap<>();
        files.put(uuid, new File(path));
        String result = postMultipart(uploadUrl, params, files);

        if (null != result) {
            try {
                Gson gson = new Gson();
                ret = gson.fromJson(result, new TypeToken<CDNData>() {}.getType());
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return ret;
    }
}
