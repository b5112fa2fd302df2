package app.http;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;

/**
 * A blocking HTTP client with timeouts in milliseconds, over OkHttp.
 */
public class SimpleHttpClient {

    private final OkHttpClient client;

    private SimpleHttpClient(OkHttpClient client) {
        this.client = client;
    }

    public Call newCall(SimpleHttpRequest request) {
        return new Call(client.newCall(request.request));
    }

    public static class Call {
        private final okhttp3.Call call;

        Call(okhttp3.Call call) {
            this.call = call;
        }

        /** Its caller catches nothing: an I/O failure comes out unchecked. */
        public SimpleHttpResponse execute() {
            try {
                return new SimpleHttpResponse(call.execute());
            } catch (IOException e) {
                throw new UncheckedIOException(e);
            }
        }
    }

    public static class Builder {
        private final OkHttpClient.Builder builder = new OkHttpClient.Builder();

        public Builder connectTimeout(int millis) {
            builder.connectTimeout(millis, TimeUnit.MILLISECONDS);
            return this;
        }

        public Builder readTimeout(int millis) {
            builder.readTimeout(millis, TimeUnit.MILLISECONDS);
            return this;
        }

        public Builder writeTimeout(int millis) {
            builder.writeTimeout(millis, TimeUnit.MILLISECONDS);
            return this;
        }

        public SimpleHttpClient build() {
            return new SimpleHttpClient(builder.build());
        }
    }
}
