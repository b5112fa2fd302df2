/*
 * Holds one observable response for a package name and hands it out through item(). A load is
 * started through the subclass's onLoadRemoteSlicePackage only when no successful value is held.
 * Subclasses fill the observable themselves and supply a Launcher. Because item() is synchronized,
 * concurrent callers reach one decision about reloading.
 */
package com.zero.support.loaders;

import com.zero.support.core.observable.Observable;
import com.zero.support.core.task.OperationHolder;
import com.zero.support.core.task.Response;

abstract public class PackageLoader<T, Slice> extends OperationHolder<Slice> {

    private final Observable<Response<T>> item = new Observable<>();
    private final String packageName;


    public PackageLoader(String packageName) {
        this.packageName = packageName;
    }

    public String getPackageName() {
        return packageName;
    }

    public abstract void onLoadRemoteSlicePackage(Observable<Response<T>> mItem);


    public abstract Launcher getLauncher();


    public synchronized Observable<Response<T>> item() {
        Response<T> value = item.getValue();
        if (value != null) {
            if (value.isSuccessful()) {
                return item;
            }
            // A failed value is cleared before the reload, so observers do not keep seeing the old
            // error.
            item.reset();
        }

        // A load is started after a failure, or when there is no value and the version reads -1.
        // With no value and any other version, the observable is returned without starting a load.
        if (value != null || item.getVersion() == -1) {
            onLoadRemoteSlicePackage(item);
        }

        return item;
    }

}
