/*
 * Streams a multipart POST straight into an HttpURLConnection. The constructor opens and
 * configures the connection and gets its output stream, wrapped in a GzipBodyStream or a
 * StatsLogger. finish reads the response body once writing is done. Calling getOutputStream
 * connects, so every request property has to be set before the stream is taken.
 */
package app.upload;

import app.net.ConnectionHelper;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * @Description: 用HttpURLConnnection直接写数据，生成网络请求
 */
public class HttpMultipartUpload extends UploadRequest {
    public final HttpURLConnection connection;

    public HttpMultipartUpload(String url, String boundary, Map<String, String> header, boolean isGzip) throws IOException {
        super(url, boundary, header, isGzip);
        this.connection = (HttpURLConnection) new URL(url).openConnection();
        ConnectionHelper.prepare(this.connection);
        this.connection.setUseCaches(false);
        this.connection.setDoOutput(true);
        this.connection.setDoInput(true);
        this.connection.setRequestMethod("POST");
        // Set before the caller's headers, so a caller entry named Content-Type replaces this
        // value, since setRequestProperty overwrites.
        this.connection.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + this.boundary);
        if (header != null) {
            for (Map.Entry<String, String> entry : header.entrySet()) {
                connection.setRequestProperty(entry.getKey(), entry.getValue());
            }
        }
        if (isGzip) {
            // This must come before getOutputStream below, because setting request properties
            // after the connection is made throws IllegalStateException.
            this.connection.setRequestProperty("Content-Encoding", "gzip");
            this.gzipStream = new GzipBodyStream(this.connection.getOutputStream());
        } else {
            this.stream = new StatsLogger(this.connection.getOutputStream());
        }
    }

    @Override
    public String finish() throws IOException{
        super.finish();
        List<String> result = new ArrayList<>();
        try {
            int respCode = this.connection.getResponseCode();
            // Any status other than 200, other 2xx codes included, becomes an IOException, and the
            // outer finally still disconnects.
            if (respCode != HttpURLConnection.HTTP_OK) {
                throw new IOException("Server returned non-OK status: " + respCode);
            }
            BufferedReader reader = new BufferedReader(new InputStreamReader(this.connection.getInputStream()));
            try {
                String line;
                while ((line = reader.readLine()) != null) {
                    result.add(line);
                }
            } finally {
                reader.close();
            }
        } finally {
            this.connection.disconnect();
        }
        StringBuilder ret = new StringBuilder();
        // Lines are joined with no separator, so a body of "a\nb" comes back as "ab".
        for(String str : result){
            ret.append(str);
        }
        return ret.toString();

    }

}
