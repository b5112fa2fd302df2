package http;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * A GET request for HttpClient: its url and headers.
 */
public class StatsLogger {
    public final String url;
    public final Map<String, String> headers;

    private StatsLogger(Builder builder) {
        url = builder.url;
        headers = builder.headers;
    }

    public static class Builder {
        private String url;
        private final Map<String, String> headers = new LinkedHashMap<>();

        public Builder url(String url) {
            this.url = url;
            return this;
        }

        public Builder addHeader(String name, String value) {
            headers.put(name, value);
            return this;
        }

        public StatsLogger build() {
            return new StatsLogger(this);
        }
    }
}
