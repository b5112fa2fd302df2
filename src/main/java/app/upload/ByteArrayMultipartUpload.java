/*
 * Builds a multipart upload in memory. The constructor wraps a ByteArrayOutputStream in a
 * GzipBodyStream or a StatsLogger and fills a header map. finish then passes the URL, the
 * collected bytes and the headers to the sending call and returns the reply as text.
 */
package app.upload;

import app.util2.StreamUtils;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

public class ByteArrayMultipartUpload extends UploadRequest {
    public final ByteArrayOutputStream buffer = new ByteArrayOutputStream(8192);
    public final Map<String, String> headers = new HashMap<>();
    public final String url;

    public ByteArrayMultipartUpload(String url, String boundary, Map<String, String> header, boolean isGzip) throws IOException {
        super(url, boundary, header, isGzip);
        this.url = url;
        if (header != null && !header.isEmpty()) {
            headers.putAll(header);
        }
        // Put after the caller's headers, so it replaces any Content-Type the caller supplied.
        headers.put("Content-Type", "multipart/form-data; boundary=" + this.boundary);
        if (isGzip) {
            this.gzipStream = new GzipBodyStream(buffer);
            headers.put("Content-Encoding", "gzip");
        } else {
            this.stream = new StatsLogger(buffer);
        }
    }

    @Override
    public String finish() throws IOException {
        super.finish();
        String result;
        try {
            byte[] body = com.apm.insight.g_2.T().a(url, buffer.toByteArray(), headers).b();
            result = new String(body);
        } catch (Throwable e) {
            result = "error";
        } finally {
            StreamUtils.close(buffer);
        }
        return result;
    }
}
