/*
 * Parcelable bundle of normal, VIP and exclusive-proxy display lists. Each list is written and
 * read in that same order, so reordering one side breaks the other.
 */
package com.galtenor.kxqp.ui.data.model

import android.os.Parcel
import android.os.Parcelable

class ShowAreas() : Parcelable {
    var normal : MutableList<ShowAreaBean>? = null
    var vip : MutableList<ShowAreaBean>? = null
    var exclusiveProxy : MutableList<ShowExclusiveProxy>? = null

    constructor(parcel: Parcel) : this() {
        // A list written as null comes back as null, not empty, because writeTypedList marks null
        // and createTypedArrayList returns null for that mark.
        normal = parcel.createTypedArrayList(ShowAreaBean)
        vip = parcel.createTypedArrayList(ShowAreaBean)
        exclusiveProxy = parcel.createTypedArrayList(ShowExclusiveProxy)
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeTypedList(normal)
        parcel.writeTypedList(vip)
        parcel.writeTypedList(exclusiveProxy)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<ShowAreas> {
        override fun createFromParcel(parcel: Parcel): ShowAreas {
            return ShowAreas(parcel)
        }

        override fun newArray(size: Int): Array<ShowAreas?> {
            return arrayOfNulls(size)
        }
    }

}
