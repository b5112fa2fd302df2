package com.galtenor.kxqp.network.cathttp;

import java.nio.charset.StandardCharsets;

/**
 * The bytes of a response body.
 */
public class ResponseBody {

    private final byte[] content;

    public ResponseBody(byte[] content) {
        this.content = content;
    }

    /** The body as UTF-8 text, or null when there is none. */
    public String string() {
        return content == null ? null : new String(content, StandardCharsets.UTF_8);
    }
}
