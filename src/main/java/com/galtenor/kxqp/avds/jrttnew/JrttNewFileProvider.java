/*
 * File provider proxy for the ad SDK plugin framework's FileProvider; it supplies that class name
 * to the base proxy file provider.
 */
package com.galtenor.kxqp.avds.jrttnew;

import com.galtenor.kxqp.support.proxy.BaseProxyFileProvider;

/**
 *
 * 穿山甲
 *
 */
public class JrttNewFileProvider extends BaseProxyFileProvider {
    private static final String CLASS_NAME = "com.bytedance.pangle.FileProvider";

    @Override
    public String getProxyClassName() {
        return CLASS_NAME;
    }

    @Override
    public boolean invokeDeclared() {
        // True here, as for the multi-process provider; the server-manager proxies return false.
        return true;
    }
}
