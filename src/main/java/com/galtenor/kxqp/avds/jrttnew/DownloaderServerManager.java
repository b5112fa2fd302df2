/*
 * Content provider proxy for the ad SDK's downloader server manager; it supplies that class name
 * to the base proxy provider.
 */
package com.galtenor.kxqp.avds.jrttnew;

import com.galtenor.kxqp.support.proxy.BaseProxyContentProvider;

/**
 *
 * 穿山甲
 *
 */
public class DownloaderServerManager extends BaseProxyContentProvider {
    private static final String CLASS_NAME = "com.bytedance.sdk.openadsdk.stub.server.DownloaderServerManager";

    @Override
    public String getProxyClassName() {
        return CLASS_NAME;
    }

    @Override
    public boolean invokeDeclared() {
        // False here, as for the other server-manager proxies in this package.
        return false;
    }
}
