/*
 * Converts between a typed object and an IBinder, in either direction.
 */
package com.zero.support.binder;

import android.os.IBinder;

public interface BinderCreator<T> {


    T asInterface(IBinder obj, Class<? extends T> stype);

    IBinder asBinder(T obj, Class<? extends T> ctype);
}
