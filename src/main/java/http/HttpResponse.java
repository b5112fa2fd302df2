package http;

/**
 * HttpClient's reply: the status (-1 when no reply came) and the body text.
 */
public class HttpResponse {
    private final int code;
    private final Body body;

    public HttpResponse(int code, String text) {
        this.code = code;
        this.body = new Body(text);
    }

    public int code() {
        return code;
    }

    public Body body() {
        return body;
    }

    public static class Body {
        private final String text;

        Body(String text) {
            this.text = text;
        }

        public String string() {
            return text;
        }
    }
}
