package app.http;

import java.io.IOException;
import java.io.UncheckedIOException;

import okhttp3.Response;

/**
 * SimpleHttpClient's answer: its status and its body, read once.
 */
public class SimpleHttpResponse {

    private final Response response;

    SimpleHttpResponse(Response response) {
        this.response = response;
    }

    public int code() {
        return response.code();
    }

    public Body body() {
        return new Body();
    }

    public class Body {
        public String string() {
            try {
                return response.body() == null ? null : response.body().string();
            } catch (IOException e) {
                throw new UncheckedIOException(e);
            }
        }
    }
}
