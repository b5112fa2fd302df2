/*
 * Carries one permission's key, display name, description text and three flags between Android
 * components as a Parcelable. The Parcel constructor, which CREATOR calls, rebuilds an instance by
 * reading fields in exactly the order writeToParcel writes them: three strings, then grant,
 * rationale and force as one byte each.
 */
package com.galtenor.kxqp.gs.util.permission;

import android.os.Parcel;
import android.os.Parcelable;

public class PermissionBean implements Parcelable {

    public String key;
    public String name;
    public String content;

    public boolean grant;
    public boolean rationale;
    public boolean force;

    public PermissionBean() {
    }

    /**
     * Reads must match writeToParcel's order; swapping any two reads would silently shift values
     * into the wrong fields. Any nonzero byte reads back as true.
     */
    public PermissionBean(Parcel in) {
        key = in.readString();
        name = in.readString();
        content = in.readString();
        grant = in.readByte() != 0;
        rationale = in.readByte() != 0;
        force = in.readByte() != 0;
    }

    public static final Creator<PermissionBean> CREATOR = new Creator<PermissionBean>() {
        @Override
        public PermissionBean createFromParcel(Parcel in) {
            return new PermissionBean(in);
        }

        @Override
        public PermissionBean[] newArray(int size) {
            return new PermissionBean[size];
        }
    };

    @Override
    public String toString() {
        return "PermissionBean{" +
                "key='" + key + '\'' +
                ", name='" + name + '\'' +
                ", content='" + content + '\'' +
                ", grant=" + grant +
                ", rationale=" + rationale +
                ", force=" + force +
                '}';
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(key);
        dest.writeString(name);
        dest.writeString(content);
        // Each boolean is stored as a single byte, 1 for true and 0 for false, which the
        // constructor turns back into a boolean by testing for nonzero.
        dest.writeByte((byte) (grant ? 1 : 0));
        dest.writeByte((byte) (rationale ? 1 : 0));
        dest.writeByte((byte) (force ? 1 : 0));
    }
}
