/*
 * A Parcelable record of one named permission, with a description and the platform permissions it
 * needs. The Parcel constructor reads fields in the same order writeToParcel writes them. Equality
 * and hash code use only permissionName, so two entries with the same name but different
 * descriptions count as one in sets and maps.
 */
package com.mibelor.permissions.core;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.Objects;

public class SinglePermission implements Parcelable {
    public String permissionName;
    public String description;
    public String[] requiredPermissions;

    /**
     * The varargs array is stored as passed; calling with no extra arguments gives an empty array.
     */
    public SinglePermission(String permission, String description, String... requiredPermissions) {
        this.permissionName = permission;
        this.description = description;
        this.requiredPermissions = requiredPermissions;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        SinglePermission that = (SinglePermission) o;
        return Objects.equals(permissionName, that.permissionName);
    }

    @Override
    public int hashCode() {
        return Objects.hash(permissionName);
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.permissionName);
        dest.writeString(this.description);
        dest.writeStringArray(this.requiredPermissions);
    }

    public SinglePermission(Parcel in) {
        // The order must match writeToParcel: name, then description, then the array.
        this.permissionName = in.readString();
        this.description = in.readString();
        this.requiredPermissions = in.createStringArray();
    }

    public static final Creator<SinglePermission> CREATOR = new Creator<SinglePermission>() {
        @Override
        public SinglePermission createFromParcel(Parcel source) {
            return new SinglePermission(source);
        }

        @Override
        public SinglePermission[] newArray(int size) {
            return new SinglePermission[size];
        }
    };
}
