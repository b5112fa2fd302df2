/*
 * Holds the normal and vip lists of strings and can cross process or component boundaries either
 * as a Parcel or through Java serialization.
 */
package com.galtenor.kxqp.ui.data.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.Serializable;
import java.util.List;

public class Areas implements Parcelable, Serializable {

    public List<String> normal;
    public List<String> vip;

    public Areas(Parcel in) {
        // The read order must match writeToParcel, normal then vip, or the two lists come back
        // swapped.
        normal = in.createStringArrayList();
        vip = in.createStringArrayList();
    }

    public Areas(){

    }

    public static final Creator<Areas> CREATOR = new Creator<Areas>() {
        @Override
        public Areas createFromParcel(Parcel in) {
            return new Areas(in);
        }

        @Override
        public Areas[] newArray(int size) {
            return new Areas[size];
        }
    };

    @Override
    public int describeContents() {
        // 0 means no file descriptors are flattened into the parcel.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeStringList(normal);
        dest.writeStringList(vip);
    }
}
