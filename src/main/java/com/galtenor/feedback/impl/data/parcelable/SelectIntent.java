/*
 * Holds an id, a request code, an Intent, a result code and three key strings, and moves them
 * through a Parcel. Fields are written and read in one fixed order: id, requestCode, intent,
 * resultCode, keyResult, keyExtraString, then keyExtraInt. A reorder in only one of the two
 * methods would shift every later value.
 */
package com.galtenor.feedback.impl.data.parcelable;

import android.content.Intent;
import android.os.Parcel;
import android.os.Parcelable;

public class SelectIntent implements Parcelable {
    public int id;
    public int requestCode;
    public Intent intent;
    public int resultCode;
    public String keyResult;
    public String keyExtraString;
    public String keyExtraInt;

    public SelectIntent(int id, int requestCode, Intent intent, int resultCode, String keyResult, String keyExtraString, String keyExtraInt) {
        this.id = id;
        this.requestCode = requestCode;
        this.intent = intent;
        this.resultCode = resultCode;
        this.keyResult = keyResult;
        this.keyExtraString = keyExtraString;
        this.keyExtraInt = keyExtraInt;
    }

    private SelectIntent(Parcel in) {
        id = in.readInt();
        requestCode = in.readInt();
        // The Intent class loader is needed to rebuild the nested Parcelable; a null intent reads
        // back as null.
        intent = in.readParcelable(Intent.class.getClassLoader());
        resultCode = in.readInt();
        keyResult = in.readString();
        keyExtraString = in.readString();
        keyExtraInt = in.readString();
    }

    /**
     * The Parcel framework calls this static creator when it unparcels SelectIntent objects or
     * arrays.
     */
    public static Creator<SelectIntent> CREATOR = new Creator<SelectIntent>() {
        @Override
        public SelectIntent createFromParcel(Parcel in) {
            return new SelectIntent(in);
        }

        @Override
        public SelectIntent[] newArray(int size) {
            return new SelectIntent[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(id);
        dest.writeInt(requestCode);
        dest.writeParcelable(intent, 0);
        dest.writeInt(resultCode);
        dest.writeString(keyResult);
        dest.writeString(keyExtraString);
        dest.writeString(keyExtraInt);
    }
}
