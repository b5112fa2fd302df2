package com.galtenor.kxqp.network.cathttp;

/**
 * A small HTTP client over HttpURLConnection: the builder sets the timeouts and caching, and each
 * request runs as an HttpCall.
 */
public class CatHttpClient {

    private final Config config;

    CatHttpClient(Config config) {
        this.config = config;
    }

    public HttpCall newCall(Request request) {
        return new HttpCall(config, request);
    }

    /** The settings that every call of a client uses; timeouts in milliseconds, 0 for none. */
    public static class Config {
        int connTimeOut;
        int readTimeOut;
        int writeTimeOut;
        boolean useCaches = true;
    }

    public static class Builder {
        private final Config config = new Config();

        public Builder connTimeOut(int millis) {
            config.connTimeOut = millis;
            return this;
        }

        public Builder readTimeOut(int millis) {
            config.readTimeOut = millis;
            return this;
        }

        /** Kept with the settings; HttpURLConnection has no write timeout of its own. */
        public Builder writeTimeOut(int millis) {
            config.writeTimeOut = millis;
            return this;
        }

        public Builder useCaches(boolean useCaches) {
            config.useCaches = useCaches;
            return this;
        }

        public CatHttpClient build() {
            return new CatHttpClient(config);
        }
    }
}
