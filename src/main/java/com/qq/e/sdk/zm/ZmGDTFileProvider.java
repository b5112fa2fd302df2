/*
 * Supplies BaseProxyContentProvider with the class name to proxy and a true flag from
 * invokeDeclared.
 */
package com.qq.e.sdk.zm;

import com.galtenor.kxqp.support.proxy.BaseProxyContentProvider;

public class ZmGDTFileProvider extends BaseProxyContentProvider {
    @Override
    public String getProxyClassName() {
        return "com.qq.e.comm.GDTFileProvider";
    }

    @Override
    public boolean invokeDeclared() {
        return true;
    }
}
