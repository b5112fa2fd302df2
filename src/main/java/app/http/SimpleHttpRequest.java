package app.http;

import okhttp3.Request;

/**
 * A request for SimpleHttpClient.
 */
public class SimpleHttpRequest {

    final Request request;

    private SimpleHttpRequest(Request request) {
        this.request = request;
    }

    public static class Builder {
        private final Request.Builder builder = new Request.Builder();

        public Builder url(String url) {
            builder.url(url);
            return this;
        }

        public Builder get() {
            builder.get();
            return this;
        }

        public SimpleHttpRequest build() {
            return new SimpleHttpRequest(builder.build());
        }
    }
}
