package app.upload;

import java.io.IOException;
import java.io.OutputStream;
import java.util.zip.GZIPOutputStream;

/**
 * finish、close 为空操作，需调用 finishGzip、closeGzip 才会真正结束或关闭
 */
public class GzipBodyStream extends GZIPOutputStream {

    public GzipBodyStream(OutputStream os) throws IOException {
        super(os);
    }

    /**
     * DeflaterOutputStream.close() calls finish(), which resolves to this no-op, so finishGzip()
     * must be called before closeGzip() or the gzip trailer is never written.
     */
    @Override
    public void finish() {
        //do nothing
    }

    @Override
    public void close() {
        //do nothing
    }

    /**
     * only gzip stream, won't close stream
     *
     * @throws IOException
     */
    public void finishGzip() throws IOException {
        super.finish();
    }

    /**
     * close gzip stream and output stream also
     *
     * @throws IOException
     */
    public void closeGzip() throws IOException {
        // Also closes the wrapped output stream.
        super.close();
    }
}
