/*
 * Describes one feedback issue category. Gson fills it from the JSON keys named in each
 * @SerializedName, and it is passed on as a Parcelable. Its data switches on three optional parts:
 * a sub-type array, a free-text input and a select field. The constructor and writeToParcel must
 * keep exactly the same field order and types, or every later field is read from the wrong offset.
 */
package com.galtenor.feedback.impl.data.parcelable;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

import java.util.Arrays;

public class IssueType implements Parcelable {
    @SerializedName(value = "type_id")
    public int issueId;
    @SerializedName(value = "type_name")
    public String issueName;
    @SerializedName(value = "sub_type_title")
    public String sub_type_title;
    @SerializedName(value = "sub_type_column")
    public int subTypeColumn;
    @SerializedName(value = "sub_type")
    public SubIssueType[] subIssueType;
    @SerializedName(value = "type_app_inp")
    public int hasInput;
    @SerializedName(value = "sub_input_title")
    public String input_title;
    @SerializedName(value = "sub_input_hint")
    public String input_hint;
    @SerializedName(value = "type_app_sec")
    public int hasSelect;
    @SerializedName(value = "sub_select_id")
    public int select_id;
    @SerializedName(value = "sub_select_title")
    public String select_title;
    @SerializedName(value = "sub_select_hint")
    public String select_hint;
    @SerializedName(value = "sub_select_key")
    public String select_key;
    @SerializedName(value = "sub_select_value")
    public String select_value;
    @SerializedName(value = "sub_select_display_value")
    public String select_display_value;

    public boolean hasSubType() {
        // Both a null array and an empty one give false, so a JSON "sub_type": [] counts as having
        // no sub-types.
        if (subIssueType != null && subIssueType.length > 0) {
            return true;
        }
        return false;
    }

    public boolean hasInput() {
        // Any positive value enables the input, so 1 and 2 both give true, while 0 or a negative
        // gives false.
        return hasInput > 0;
    }

    public boolean hasSelect() {
        return hasSelect > 0;
    }

    /**
     * The no-argument constructor leaves every field at 0 or null until Gson or the caller sets
     * it.
     */
    public IssueType() {}

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(issueId);
        dest.writeString(issueName);
        dest.writeString(sub_type_title);
        dest.writeInt(subTypeColumn);
        // A null array is written as a null marker and comes back as null from
        // readParcelableArray.
        dest.writeParcelableArray(subIssueType, 0);
        dest.writeInt(hasInput);
        dest.writeString(input_title);
        dest.writeString(input_hint);
        dest.writeInt(hasSelect);
        dest.writeInt(select_id);
        dest.writeString(select_title);
        dest.writeString(select_hint);
        dest.writeString(select_key);
        dest.writeString(select_value);
        dest.writeString(select_display_value);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    private IssueType(Parcel in) {
        issueId = in.readInt();
        issueName = in.readString();
        sub_type_title = in.readString();
        subTypeColumn = in.readInt();
        // The array comes back typed Parcelable[], so a direct cast to SubIssueType[] would fail.
        // Arrays.copyOf builds a correctly typed copy, and a null result leaves subIssueType null,
        // which hasSubType treats as no sub-types.
        Parcelable[] types = in.readParcelableArray(SubIssueType.class.getClassLoader());
        if (types != null) {
            subIssueType = Arrays.copyOf(types, types.length, SubIssueType[].class);
        }
        hasInput = in.readInt();
        input_title = in.readString();
        input_hint = in.readString();
        hasSelect = in.readInt();
        select_id = in.readInt();
        select_title = in.readString();
        select_hint = in.readString();
        select_key = in.readString();
        select_value = in.readString();
        select_display_value = in.readString();
    }

    /**
     * The Parcel framework uses this field to recreate IssueType instances and arrays.
     */
    public static Creator<IssueType> CREATOR = new Creator<IssueType>() {
        @Override
        public IssueType createFromParcel(Parcel in) {
            return new IssueType(in);
        }

        @Override
        public IssueType[] newArray(int size) {
            return new IssueType[size];
        }
    };
}
