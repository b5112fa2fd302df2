/*
 * Holds a response's status code, body bytes and headers. The constructor sets only code and body,
 * so headers stays null until it is assigned directly.
 */
package net.lorralin;

import java.util.Map;

public class Response2 {
    /**
     * 状态码
     */
    public int code;

    public Map<String, String> headers;

    /**
     * 返回内容
     */
    public byte[] body;

    public Response2(int code, byte[] body) {
        this.code = code;
        this.body = body;
    }

    public Map<String, String> getHeaders() {
        return this.headers;
    }

    public byte[] getBody() {
        return this.body;
    }

    public int getCode() {
        return this.code;
    }
}
