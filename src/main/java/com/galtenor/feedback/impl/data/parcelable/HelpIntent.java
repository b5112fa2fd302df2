/*
 * Pairs a title with an Intent so that both can travel in a Parcel. The private Parcel constructor
 * reads the title and then the intent, in the same order that writeToParcel writes them, so any
 * new field must be added to both methods at the same position.
 */
package com.galtenor.feedback.impl.data.parcelable;

import android.content.Intent;
import android.os.Parcel;
import android.os.Parcelable;

public class HelpIntent implements Parcelable {
    public String title;
    public Intent intent;

    public HelpIntent(String title, Intent intent) {
        this.title = title;
        this.intent = intent;
    }

    private HelpIntent(Parcel in) {
        title = in.readString();
        // The Intent class loader lets the nested Parcelable be rebuilt; a null intent written by
        // writeParcelable comes back as null.
        intent = in.readParcelable(Intent.class.getClassLoader());
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(title);
        dest.writeParcelable(intent, 0);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * The Parcel framework looks up this static field to rebuild instances and arrays.
     */
    public static final Creator<HelpIntent> CREATOR = new Creator<HelpIntent>() {
        @Override
        public HelpIntent createFromParcel(Parcel in) {
            return new HelpIntent(in);
        }

        @Override
        public HelpIntent[] newArray(int size) {
            return new HelpIntent[size];
        }
    };
}
