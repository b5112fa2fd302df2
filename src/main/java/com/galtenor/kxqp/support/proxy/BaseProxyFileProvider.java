/*
 * Forwards provider operations to a reflectively loaded target, as BaseProxyContentProvider does,
 * but on a FileProvider base. Only call falls back to the FileProvider implementation when the
 * target returns null. The other operations return the target's result, or 0 or null when there is
 * no proxy, and never use FileProvider's own handling. setupProxy is final, so subclasses can only
 * choose the target class name and the method lookup style.
 */
package com.galtenor.kxqp.support.proxy;

import android.content.ContentValues;
import android.content.Context;
import android.content.pm.ProviderInfo;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.ParcelFileDescriptor;

import androidx.core.content.FileProvider;

import java.io.FileNotFoundException;

public abstract class BaseProxyFileProvider extends FileProvider {
    /**
     * The subclass's simple name, passed to ProxyProvider as the prefix for its log messages.
     */
    public String tag = getClass().getSimpleName();
    public ProxyProvider proxy;

    @Override
    public void attachInfo(Context context, ProviderInfo info) {
        super.attachInfo(context, info);
        // The proxy is built after FileProvider.attachInfo has run, with the same context and
        // ProviderInfo.
        setupProxy(context, info);
    }

    public abstract String getProxyClassName();

    /**
     * 是否使用getDeclaredMethod反射调用
     */
    public abstract boolean invokeDeclared();

    public final void setupProxy(Context context, ProviderInfo providerInfo) {
        proxy = new ProxyProvider(context, getProxyClassName(), invokeDeclared(), this.tag);
        proxy.setInfo(providerInfo);
    }

    @Override
    public boolean onCreate() {
        return true;
    }

    @Override
    public Bundle call(String method, String arg, Bundle extras) {
        Bundle result = null;
        if (proxy != null) {
            result = proxy.call(method, arg, extras);
        }
        // A null Bundle from the target, or a failed reflective call, defers to FileProvider.call.
        if (result == null) {
            result = super.call(method, arg, extras);
        }
        return result;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return proxy == null ? 0 : proxy.delete(uri, selection, selectionArgs);
    }

    @Override
    public String getType(Uri uri) {
        return proxy == null ? null : proxy.getType(uri);
    }

    @Override
    public Uri insert(Uri uri, ContentValues contentValues) {
        if (proxy != null) {
            proxy.insert(uri, contentValues);
        }
        return null;
    }

    @Override
    public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
        // Returns null when there is no proxy, rather than FileProvider's file lookup.
        return proxy == null ? null : proxy.openFile(uri, mode);
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        return proxy == null ? null : proxy.query(uri, projection, selection, selectionArgs, sortOrder);
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return proxy == null ? 0 : proxy.update(uri, values, selection, selectionArgs);
    }
}
