package http;

/**
 * A request with its connection settings, for HttpUtils.openConnection.
 */
public class HttpOptions {
    public final HttpRequest request;
    public final int readTimeout;
    public final int connectTimeout;

    private HttpOptions(Builder builder, HttpRequest request) {
        this.request = request;
        readTimeout = builder.readTimeout;
        connectTimeout = builder.connectTimeout;
    }

    public static class Builder {
        private int readTimeout;
        private int connectTimeout;

        public Builder readTimeout(int millis) {
            readTimeout = millis;
            return this;
        }

        public Builder connectTimeout(int millis) {
            connectTimeout = millis;
            return this;
        }

        /** Timeouts left unset (0 or less) take 15 seconds. */
        public Builder applyDefaults() {
            if (readTimeout <= 0) {
                readTimeout = 15000;
            }
            if (connectTimeout <= 0) {
                connectTimeout = 15000;
            }
            return this;
        }

        public HttpOptions build(HttpRequest request) {
            return new HttpOptions(this, request);
        }
    }
}
