/*
 * Writes Java arrays into a Parcel as a length followed by each element, and reads them back in
 * the same order. A length of -1 stands for a null array. Each element goes through the creator
 * that Binder returns for the array's component type.
 */
package com.zero.support.binder;

import android.os.Parcel;

import java.lang.reflect.Array;
import java.lang.reflect.Type;

/**
 * 如果类型是数组，则使用该创建者
 */
class ArrayCreator implements ParcelCreator<Object> {
    @Override
    public void writeToParcel(Parcel parcel, Object obj, Type aType, Class<Object> type) throws BinderException {
        // -1 marks null, so the reader can tell it apart from an empty array of length 0.
        if (obj == null) {
            parcel.writeInt(-1);
            return;
        }
        int len = Array.getLength(obj);
        parcel.writeInt(len);
        Class<?> ct = type.getComponentType();
        // The component class is passed as both the generic and the raw type, so element generic
        // information is not carried.
        ParcelCreator creator = Binder.getParcelCreator(ct);
        if (creator == null) {
            throw new RuntimeException("not found creator for " + ct);
        }
        for (int i = 0; i < len; i++) {
            creator.writeToParcel(parcel, Array.get(obj, i), ct, ct);
        }
    }

    @Override
    public Object readFromParcel(Parcel parcel, Type aType, Class<Object> type) throws BinderException {
        int len = parcel.readInt();
        if (len == -1) {
            return null;
        }
        Class<?> ct = type.getComponentType();
        // A non-array type gives null, after the length has already been read.
        if (ct == null) {
            return null;
        }

        // A primitive component type yields a primitive array; Array.set unboxes each element it
        // stores.
        Object ret = Array.newInstance(ct, len);
        ParcelCreator creator = Binder.getParcelCreator(ct);
        if (creator == null) {
            throw new RuntimeException("not found creator for " + ct);
        }
        for (int i = 0; i < len; i++) {
            Object o = creator.readFromParcel(parcel, ct, ct);
            Array.set(ret, i, o);
        }
        return ret;
    }
}
