/*
 * Parcelable region entry for display, carrying a code, a name, a recommend value and a checked
 * flag. The Parcel constructor and writeToParcel must read and write the fields in the same order.
 */
package com.galtenor.kxqp.ui.data.model

import android.os.Parcel
import android.os.Parcelable

class ShowAreaBean() : Parcelable {
    var region: String? = null
    var name: String? = null
    var recommend: Int = 0
    var isChecked = false

    /**
     * Builds the same "code-flag" form as Region.id, so "hk" with isVip 0 gives "hk-0" and a shown
     * entry can be matched to a region.
     */
    fun getId(isVip: Int) = "$region-$isVip"

    constructor(parcel: Parcel) : this() {
        region = parcel.readString()
        name = parcel.readString()
        recommend = parcel.readInt()
        // isChecked travels as one byte, 1 or 0, and any nonzero byte reads back as true.
        isChecked = parcel.readByte() != 0.toByte()
    }

    override fun toString(): String {
        return "ShowAreaBean(region=$region, name=$name, recommend=$recommend, isChecked=$isChecked)"
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(region)
        parcel.writeString(name)
        parcel.writeInt(recommend)
        parcel.writeByte(if (isChecked) 1 else 0 )
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<ShowAreaBean> {
        override fun createFromParcel(parcel: Parcel): ShowAreaBean {
            return ShowAreaBean(parcel)
        }

        override fun newArray(size: Int): Array<ShowAreaBean?> {
            return arrayOfNulls(size)
        }
    }


}
