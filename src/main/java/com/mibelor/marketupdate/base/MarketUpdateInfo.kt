/*
 * Parcelable holder for update metadata (version code and name, size, download url, md5) plus a
 * file path, so it can be passed between Android components.
 */
package com.mibelor.marketupdate.base

import android.os.Parcel
import android.os.Parcelable

class MarketUpdateInfo() : Parcelable {
    var versionCode: Int = 0
    var versionName: String? = null
    var size: Long = 0
    var url: String? = null
    var md5: String? = null

    var filePath: String? = null

    /**
     * Fields are read in exactly the order writeToParcel writes them. If one order changes without
     * the other, every later field is misread.
     */
    constructor(parcel: Parcel) : this() {
        versionCode = parcel.readInt()
        versionName = parcel.readString()
        size = parcel.readLong()
        url = parcel.readString()
        md5 = parcel.readString()
        filePath = parcel.readString()
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeInt(versionCode)
        parcel.writeString(versionName)
        parcel.writeLong(size)
        parcel.writeString(url)
        parcel.writeString(md5)
        parcel.writeString(filePath)
    }

    override fun describeContents(): Int {
        return 0
    }

    /**
     * A companion named CREATOR is exposed as the static CREATOR field that Android looks for on
     * Parcelable classes.
     */
    companion object CREATOR : Parcelable.Creator<MarketUpdateInfo> {

        override fun createFromParcel(parcel: Parcel): MarketUpdateInfo {
            return MarketUpdateInfo(parcel)
        }

        override fun newArray(size: Int): Array<MarketUpdateInfo?> {
            return arrayOfNulls(size)
        }
    }
}
