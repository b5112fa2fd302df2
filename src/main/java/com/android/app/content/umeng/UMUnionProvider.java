/*
 * Declares a content provider that proxies, through BaseProxyContentProvider, to the named Umeng
 * union provider class, with invokeDeclared returning false.
 */
package com.android.app.content.umeng;

import com.galtenor.kxqp.support.proxy.BaseProxyContentProvider;

public class UMUnionProvider extends BaseProxyContentProvider {

    @Override
    public String getProxyClassName() {
        return "com.umeng.union.component.UMUnionProvider";
    }

    @Override
    public boolean invokeDeclared() {
        return false;
    }
}
