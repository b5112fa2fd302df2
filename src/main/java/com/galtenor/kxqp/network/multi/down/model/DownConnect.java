/*
 * Opens an HTTP connection for a download through CatHttpClient. The three-argument method fixes
 * 30-second connect and read timeouts and goes through the five-argument overload to the full
 * method, which builds the request, applies the client configuration via
 * RequestHandleUtils.mangeConfig, and connects.
 */
package com.galtenor.kxqp.network.multi.down.model;

import android.content.Context;
import android.text.TextUtils;

import com.galtenor.kxqp.network.cathttp.CatHttpClient;
import com.galtenor.kxqp.network.cathttp.Request;
import com.galtenor.kxqp.network.cathttp.RequestHandleUtils;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.security.KeyManagementException;
import java.security.NoSuchAlgorithmException;

public class  DownConnect {
    protected HttpURLConnection getHttpConnection(String downAddress, String range, int downTimeout, int connectTime, String otherRange, Context context) throws IOException, KeyManagementException, NoSuchAlgorithmException {
        CatHttpClient httpClient = new CatHttpClient.Builder()
                .connTimeOut(connectTime)
                .readTimeOut(downTimeout)
                .build();
        Request request = new Request.Builder().url(downAddress).build();
        HttpURLConnection connection = RequestHandleUtils.mangeConfig(httpClient.newCall(request));
        // Identity encoding stops the server from compressing the body, so the received bytes and
        // the reported length match the file's own bytes and byte ranges.
        connection.setRequestProperty("Accept-Encoding", "identity");
        // otherRange is sent verbatim as the Range header, such as bytes=100-199; an empty value
        // requests the whole file.
        if (!TextUtils.isEmpty(otherRange)) {
            connection.setRequestProperty("Range", otherRange);
        }
        // The connection is opened here only when no request body is to be written.
        if (!connection.getDoOutput()) {
            connection.connect();
        }
        return connection;
    }
    protected HttpURLConnection getHttpConnection(String downAddress,String range,int downTimeout,int connectTime,String otherRange) throws IOException, KeyManagementException, NoSuchAlgorithmException {
        return getHttpConnection(downAddress,range,downTimeout,connectTime,otherRange,null);
    }

    public HttpURLConnection getHttpConnection(String url,String range,String otherRange) throws IOException, KeyManagementException, NoSuchAlgorithmException {
        return getHttpConnection(url,range,30000,30000,otherRange);
    }
}
