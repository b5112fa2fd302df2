package com.zero.support.core.util;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;

/**
 * File helpers of the support library.
 */
public class FileUtils {
    /** The stream's text in the given charset (UTF-8 when null); the stream is left open. */
    public static String readString(InputStream is, String charset) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[4096];
        int n;
        while ((n = is.read(buf)) > 0) {
            out.write(buf, 0, n);
        }
        return charset == null ? out.toString(StandardCharsets.UTF_8.name()) : out.toString(charset);
    }
}
