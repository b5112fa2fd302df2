/*
 * Holds an Alipay order string with its out_trade_no and passes between components as a
 * Parcelable, writing and reading both strings in the same order and turning a null read into an
 * empty string.
 */
package com.galtenor.kxqp.pay.bean

import android.os.Parcel
import android.os.Parcelable

import com.google.gson.annotations.SerializedName

class AliOrderBean(var order: String, @SerializedName("out_trade_no") var outOrderNo: String) : OrderBean() {

    constructor(parcel: Parcel) : this(
        parcel.readString() ?: "",
        parcel.readString() ?: ""
    ) {
    }

    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(order)
        parcel.writeString(outOrderNo)
    }

    /**
     * Android looks up the static CREATOR to rebuild instances from a Parcel.
     */
    companion object CREATOR : Parcelable.Creator<AliOrderBean> {
        override fun createFromParcel(parcel: Parcel): AliOrderBean {
            return AliOrderBean(parcel)
        }

        override fun newArray(size: Int): Array<AliOrderBean?> {
            return arrayOfNulls(size)
        }
    }
}
