/*
 * Declares the two attribute queries, each tagged with a BinderName; here values come back as
 * String.
 */
package com.zero.support.reporter.ipc;

import com.zero.support.binder.BinderName;

import java.util.List;

public interface IAttrProviderCallback {
    @BinderName("getAttrValue")
    String getAttrValue(String key);

    @BinderName("getSupportKeys")
    List<String> getSupportKeys();
}
