/*
 * Holds a lazily created instance of a class named by a string and forwards ContentProvider-style
 * calls to it by reflection. attachProxy builds the instance through the context's class loader
 * and invokes its public attachInfo(Context, ProviderInfo) once. Each forwarding method goes
 * through invokeInternal, which attaches first and then looks the method up by name and exact
 * parameter types. Every reflective failure comes back as null; delete and update turn that into
 * 0. The volatile attached flag is checked again inside synchronized, so concurrent first calls
 * construct and attach only once.
 */
package com.galtenor.kxqp.support.proxy;

import android.content.ContentValues;
import android.content.Context;
import android.content.pm.ProviderInfo;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.ParcelFileDescriptor;
import android.util.Log;

import java.io.FileNotFoundException;

public class ProxyProvider {

    /**
     * Log tag for the configuration warnings in setInfo; tag below names the owning provider.
     */
    public static final String TAG = "a";

    public Context context;
    public ProviderInfo providerInfo;
    public String tag;
    /**
     * Set after the instance exists and attachInfo has been invoked on it; read without locking on
     * the fast path.
     */
    public volatile boolean attached;
    public Object providerObj;
    public String proxyClassName;
    public boolean invokeDeclared;

    public ProxyProvider(Context context, String className, boolean invokeDeclared, String tag) {
        this.context = context;
        this.proxyClassName = className;
        this.invokeDeclared = invokeDeclared;

        this.tag = tag;
    }

    /**
     * Only logs when the provider is exported or does not grant URI permissions; the info is
     * stored either way.
     */
    public void setInfo(ProviderInfo info) {
        providerInfo = info;
        if (info != null) {
            if (info.exported) {
                Log.e(TAG, tag + " Provider must not be exported");
            }
            if (!info.grantUriPermissions) {
                Log.e(TAG, tag + " Provider must grant uri permissions");
            }
        }
    }

    /**
     * 需要确认挂接成功或失败,成功后返回true
     */
    public final boolean attachProxy() {
        if (attached) {
            return true;
        }
        String className = proxyClassName;
        Context application = context;

        ClassLoader classLoader = application.getClassLoader();
        // Without a class loader the target cannot be created, so no instance is made and
        // attachment is retried on the next call.
        if (classLoader == null) {
            return false;
        }

        synchronized (this) {
            // A second check, since another thread may have finished attaching while this one
            // waited for the lock.
            if (attached) {
                return true;
            }

            if (providerObj == null) {
                // An empty parameter array selects the no-argument constructor.
                providerObj = ReflectUtil.newInstance(className, classLoader, new Class[0]);
            }

            if (providerObj == null) {
                return false;
            }

            // 调用代理provider的attachInfo
            {
                Class<?>[] params = new Class<?>[]{Context.class, ProviderInfo.class};
                // Always uses invokeMethod, whatever invokeDeclared says, so the target's
                // attachInfo must be public, whether declared on the target or inherited.
                ReflectUtil.invokeMethod(
                        className,
                        providerObj,
                        classLoader,
                        "attachInfo",
                        params,
                        application,
                        providerInfo);
            }

            attached = true;
        }
        return attached;
    }

    /**
     * @param declared 是否使用getDeclaredMethod反射调用
     */
    public final Object invokeInternal(String methodName,
                                       Class<?>[] parameterTypes,
                                       Object[] args,
                                       boolean declared) {
        // The return value is ignored; the providerObj null check below covers a failed
        // construction.
        attachProxy();
        if (providerObj == null) {
            return null;
        }
        String className = proxyClassName;
        Class<?>[] params = parameterTypes;
        Object result;
        // getDeclaredMethod finds methods of any visibility, but only those declared on the class
        // itself. getMethod finds only public methods, including inherited ones.
        if (declared) {
            result = ReflectUtil.invokeDeclaredMethod(className, providerObj, context.getClassLoader(), methodName, params, args);
        } else {
            result = ReflectUtil.invokeMethod(className, providerObj, context.getClassLoader(), methodName, params, args);
        }
        return result;
    }

    public Bundle call(String method, String arg, Bundle extras) {
        Class<?>[] params = new Class<?>[]{String.class, String.class, Bundle.class};

        Bundle result;
        result = (Bundle) invoke("call", params, new Object[]{method, arg, extras});
        return result;
    }

    public Object invoke(String methodName, Class<?>[] parameterTypes, Object[] args) {
        return invokeInternal(methodName, parameterTypes, args, invokeDeclared);
    }

    public int delete(Uri uri, String selection, String[] selectionArgs) {
        Integer result;
        Class<?>[] params = new Class<?>[]{Uri.class, String.class, String[].class};
        Object pr = invoke("delete", params, new Object[]{uri, selection, selectionArgs});
        result = (Integer) pr;
        // A null result, for example from a missing target or a thrown exception, becomes 0
        // deleted rows.
        return result == null ? 0 : result;
    }

    /**
     * An exception thrown by the target, FileNotFoundException included, is caught inside
     * ReflectUtil, so the caller receives null instead of the exception.
     */
    public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
        ParcelFileDescriptor result;
        Class<?>[] params = new Class<?>[]{Uri.class, String.class};
        result = (ParcelFileDescriptor) invoke("openFile", params, new Object[]{uri, mode});
        return result;
    }

    public String getType(Uri uri) {
        String result;
        Class<?>[] params = new Class<?>[]{Uri.class};
        result = (String) invoke("getType", params, new Object[]{uri});
        return result;
    }

    public Uri insert(Uri uri, ContentValues contentValues) {
        Class<?>[] params = new Class<?>[]{Uri.class, ContentValues.class};
        // Returns the target's result.
        return (Uri) invoke("insert", params, new Object[]{uri, contentValues});
    }

    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        Cursor result;
        Class<?>[] params = new Class<?>[]{Uri.class, String[].class, String.class, String[].class, String.class};
        result = (Cursor) invoke("query", params, new Object[]{uri, projection, selection, selectionArgs, sortOrder});
        return result;
    }

    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        Integer result;
        Class<?>[] params = new Class<?>[]{Uri.class, ContentValues.class, String.class, String[].class};
        result = (Integer) invoke("update", params, new Object[]{uri, values, selection, selectionArgs});
        // A null result becomes 0 updated rows.
        return result == null ? 0 : result;
    }
}
