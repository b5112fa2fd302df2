package com.galtenor.kxqp.network.cathttp;

import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;

/**
 * A text body, sent as UTF-8.
 */
public class SimpleBody implements RequestBody {

    private final String body;

    SimpleBody(String body) {
        this.body = body;
    }

    @Override
    public String contentType() {
        return null;
    }

    @Override
    public void writeTo(OutputStream out) throws IOException {
        if (body != null) {
            out.write(body.getBytes(StandardCharsets.UTF_8));
        }
    }

    public static class Builder {
        private String body;

        public Builder setBody(String body) {
            this.body = body;
            return this;
        }

        public SimpleBody build() {
            return new SimpleBody(body);
        }
    }
}
