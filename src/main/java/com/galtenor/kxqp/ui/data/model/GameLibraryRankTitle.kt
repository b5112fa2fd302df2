/*
 * A rank title passed between components as a Parcelable, with Gson filling alias from the JSON
 * key "category".
 */
package com.galtenor.kxqp.ui.data.model

import android.os.Parcel
import android.os.Parcelable

import com.google.gson.annotations.SerializedName

data class GameLibraryRankTitle(
        val id: String
): Parcelable {
    @SerializedName("category")
    var alias = ""

    /**
     * Reads id and then alias, in the order writeToParcel writes them; a null string becomes
     * empty.
     */
    constructor(parcel: Parcel) : this(parcel.readString() ?: "") {
        alias = parcel.readString() ?: ""
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(id)
        parcel.writeString(alias)
    }

    override fun describeContents(): Int {
        return 0
    }

    /**
     * Android looks up this CREATOR field to rebuild instances from a parcel.
     */
    companion object CREATOR : Parcelable.Creator<GameLibraryRankTitle> {
        override fun createFromParcel(parcel: Parcel): GameLibraryRankTitle {
            return GameLibraryRankTitle(parcel)
        }

        override fun newArray(size: Int): Array<GameLibraryRankTitle?> {
            return arrayOfNulls(size)
        }
    }
}
