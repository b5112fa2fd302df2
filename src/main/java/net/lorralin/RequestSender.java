/*
 * Transport contract for requests. post sends a raw body with headers, get sends a parameter map,
 * and both either return a Response2 or throw.
 */
package net.lorralin;

import java.util.Map;

public interface RequestSender {
    public Response2 post(String url, byte[] data, Map<String, String> headers) throws Exception;
    public Response2 get(String url, Map<String, String> params) throws Exception;
}
