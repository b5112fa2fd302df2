/*
 * Carries a category id and its name, which is read from the JSON key "name", and lets Android
 * pass it between components as a Parcelable.
 */
package com.galtenor.kxqp.ui.data.model

import android.os.Parcel
import android.os.Parcelable

import com.google.gson.annotations.SerializedName

data class CategoryInfo(val id: String) : Parcelable {

    @SerializedName("name")
    var category: String = ""

    constructor(parcel: Parcel) : this(
        parcel.readString() ?: ""
    ) {
        category = parcel.readString() ?: ""
    }

    /**
     * Writes id and then category, and the parcel constructor must read them back in this same
     * order.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(id)
        parcel.writeString(category)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<CategoryInfo> {
        override fun createFromParcel(parcel: Parcel): CategoryInfo {
            return CategoryInfo(parcel)
        }

        override fun newArray(size: Int): Array<CategoryInfo?> {
            return arrayOfNulls(size)
        }
    }

    /**
     * The hash uses only id, and the data class equals also compares only id because category is
     * outside the primary constructor.
     */
    override fun hashCode(): Int {
        return id.hashCode()
    }
}
