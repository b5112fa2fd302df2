/*
 * Supplies a fixed, fully qualified target class name to the base proxy content provider and
 * returns true from the base class's invokeDeclared hook.
 */
package com.galtenor.kxqp.avds.juhe;

import com.galtenor.kxqp.support.proxy.BaseProxyContentProvider;

public class JhSdkDownloadProvider extends BaseProxyContentProvider {
    private static final String CLASS_NAME = "com.common.util.sdk.adcomponents.adsdk.JhSdkDownloadProvider";

    @Override
    public String getProxyClassName() {
        return CLASS_NAME;
    }

    @Override
    public boolean invokeDeclared() {
        return true;
    }
}
