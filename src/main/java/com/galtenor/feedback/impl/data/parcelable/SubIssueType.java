/*
 * Holds one sub-category id and name, filled by Gson from the sub_type_id and sub_type_name keys
 * and parcelled as an element of IssueType's sub-type array. The int is written before the string,
 * and the private constructor reads them back in that order.
 */
package com.galtenor.feedback.impl.data.parcelable;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

public class SubIssueType implements Parcelable {
    @SerializedName(value = "sub_type_id")
    public int subTypeId;
    @SerializedName(value = "sub_type_name")
    public String subTypeName;

    public SubIssueType(int subTypeId, String subTypeName) {
        this.subTypeId = subTypeId;
        this.subTypeName = subTypeName;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(subTypeId);
        dest.writeString(subTypeName);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    private SubIssueType(Parcel in) {
        subTypeId = in.readInt();
        subTypeName = in.readString();
    }

    /**
     * IssueType's Parcel constructor rebuilds its sub-type array through this creator, using this
     * class's class loader.
     */
    public static Creator<SubIssueType> CREATOR = new Creator<SubIssueType>() {
        @Override
        public SubIssueType createFromParcel(Parcel in) {
            return new SubIssueType(in);
        }

        @Override
        public SubIssueType[] newArray(int size) {
            return new SubIssueType[size];
        }
    };
}
