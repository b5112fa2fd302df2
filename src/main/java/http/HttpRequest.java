package http;

/**
 * A request's address, for HttpOptions.
 */
public class HttpRequest {
    public final String url;

    private HttpRequest(Builder builder) {
        url = builder.url;
    }

    public static class Builder {
        private String url;

        public Builder url(String url) {
            this.url = url;
            return this;
        }

        public HttpRequest build() {
            return new HttpRequest(this);
        }
    }
}
