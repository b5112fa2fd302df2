package com.galtenor.kxqp.network.cathttp;

/**
 * A response: status code, message and body.
 */
public class Response {

    private final int code;
    private final String message;
    private final ResponseBody body;

    Response(Builder builder) {
        code = builder.code;
        message = builder.message;
        body = builder.body;
    }

    public int code() {
        return code;
    }

    public String message() {
        return message;
    }

    public ResponseBody body() {
        return body;
    }

    public static class Builder {
        private int code;
        private String message;
        private ResponseBody body;

        public Builder code(int code) {
            this.code = code;
            return this;
        }

        public Builder message(String message) {
            this.message = message;
            return this;
        }

        public Builder body(ResponseBody body) {
            this.body = body;
            return this;
        }

        public Response build() {
            return new Response(this);
        }
    }
}
