/*
 * Turns an HttpCall into a Response; I/O and security-setup errors reach the caller as checked
 * exceptions.
 */
package com.galtenor.kxqp.network.cathttp;

import java.io.IOException;
import java.security.KeyManagementException;
import java.security.NoSuchAlgorithmException;

/**
 * Description : 作为处理请求的公共接口
 */
public interface IRequestHandler {

    Response handlerRequest(HttpCall call) throws IOException, KeyManagementException, NoSuchAlgorithmException;

}
