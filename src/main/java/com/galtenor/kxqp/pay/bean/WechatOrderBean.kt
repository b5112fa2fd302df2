/*
 * Holds an order's outOrderNo, urlLink and appId, with Gson mapping the JSON key outOrderNo, and
 * implements Parcelable so the order can pass through a Parcel. The Parcel constructor and
 * writeToParcel must keep the same field order, outOrderNo then urlLink.
 */
package com.galtenor.kxqp.pay.bean

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName

class WechatOrderBean() : OrderBean() {

    /** 业务订单号 */
    @SerializedName("outOrderNo")
    var outOrderNo: String = ""

    var urlLink: String = ""

    /** 微信开放平台应用 id */
    var appId: String = ""

    constructor(parcel: Parcel) : this() {
        // A null string read from the parcel becomes an empty string, so the fields are never
        // null.
        outOrderNo = parcel.readString() ?: ""

        urlLink = parcel.readString() ?: ""
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {

        parcel.writeString(outOrderNo)

        parcel.writeString(urlLink)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<WechatOrderBean> {
        override fun createFromParcel(parcel: Parcel): WechatOrderBean {
            return WechatOrderBean(parcel)
        }

        override fun newArray(size: Int): Array<WechatOrderBean?> {
            return arrayOfNulls(size)
        }
    }


}
