package net.jalvovia;

import androidx.annotation.Nullable;

import java.util.Map;

public interface HttpClient {
     /**
     * 返回结果为String类型
     *
     * @param url     url
     * @param body    请求的参数
     * @param headers 请求头部信息
     * @return String
     * @throws HttpException
     */
     String postForString(String url, byte[] body, @Nullable Map<String, String> headers) throws HttpException;

     /**
      * headers may be null here, as in postForString.
      */
     String get(String url, @Nullable Map<String, String> headers) throws HttpException;

    /**
     * Unlike the other two methods, headers is not marked nullable here.
     */
    public byte[] postForBytes(String url, byte[] bytes, Map<String, String> headers) throws HttpException;
}
