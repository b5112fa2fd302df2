/*
 * A provider shell: it does no work itself and forwards each ContentProvider operation to an
 * instance of a class named by the subclass, through a ProxyProvider built in attachInfo. The
 * target is loaded and attached lazily on the first forwarded call. If the target is missing or a
 * reflective call fails, callers see default results: 0 for delete and update, null for getType,
 * insert, openFile and query, and the framework's own handling for call. Subclasses supply only
 * the target class name and whether methods are looked up with getDeclaredMethod.
 */
package com.galtenor.kxqp.support.proxy;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.pm.ProviderInfo;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.ParcelFileDescriptor;

import java.io.FileNotFoundException;

/**
 * @description 空壳provider，真实逻辑通过反射交给代理provider的方法处理
 */
public abstract class BaseProxyContentProvider extends ContentProvider {
    /**
     * The subclass's simple name, handed to ProxyProvider to prefix its log messages.
     */
    protected String TAG = getClass().getSimpleName();
    /**
     * Null until attachInfo runs; every operation checks for null before forwarding.
     */
    private ProxyProvider mProxyProviderImpl;

    /**
     * A fully qualified name, loaded through the context's class loader and constructed with its
     * no-argument constructor.
     */
    public abstract String getProxyClassName();

    /**
     * 是否使用getDeclaredMethod反射调用
     */
    public abstract boolean invokeDeclared();

    private void onAttachInfo(Context context, ProviderInfo providerInfo) {
        mProxyProviderImpl = new ProxyProvider(context, getProxyClassName(), invokeDeclared(), TAG);
        mProxyProviderImpl.setInfo(providerInfo);
    }

    @Override
    public void attachInfo(Context context, ProviderInfo info) {
        // The base provider state is set up before the proxy is created and handed the same
        // ProviderInfo.
        super.attachInfo(context, info);
        onAttachInfo(context, info);
    }

    @Override
    public boolean onCreate() {
        return true;
    }

    @Override
    public Bundle call(String method, String arg, Bundle extras) {
        Bundle result = null;
        // A null from the target, including a failed reflective lookup or invocation, falls back
        // to ContentProvider.call.
        if (mProxyProviderImpl != null) {
            result = mProxyProviderImpl.call(method, arg, extras);
        }
        if (result == null) {
            result = super.call(method, arg, extras);
        }
        return result;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        // Without a proxy, no rows are reported as deleted.
        return mProxyProviderImpl == null ? 0 : mProxyProviderImpl.delete(uri, selection, selectionArgs);
    }

    @Override
    public String getType(Uri uri) {
        return mProxyProviderImpl == null ? null : mProxyProviderImpl.getType(uri);
    }

    @Override
    public Uri insert(Uri uri, ContentValues contentValues) {
        if (mProxyProviderImpl != null) {
            return mProxyProviderImpl.insert(uri, contentValues);
        }
        // Without a proxy, returns null.
        return null;
    }

    @Override
    public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
        return mProxyProviderImpl == null ? null : mProxyProviderImpl.openFile(uri, mode);
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        return mProxyProviderImpl == null ? null : mProxyProviderImpl.query(uri, projection, selection, selectionArgs, sortOrder);
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return mProxyProviderImpl == null ? 0 : mProxyProviderImpl.update(uri, values, selection, selectionArgs);
    }
}
