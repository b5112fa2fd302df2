/*
 * Represents one exclusive proxy purchase as a GoodsOrder that can be passed between Android
 * components as a Parcelable. The parcel constructor reads name, id and the nested proxy info in
 * the same order writeToParcel writes them, so the two must change together. Only id varies;
 * count, type and multiGoods are fixed.
 */
package com.galtenor.kxqp.ui.data.model

import android.os.Parcel
import android.os.Parcelable
import payment.GoodsOrder

class ShowExclusiveProxy() : GoodsOrder, Parcelable {
    var name: String? = null
    private var _id: String? = null
    var proxyInfo: ShowProxyInfoBean? = null

    constructor(parcel: Parcel) : this() {
        name = parcel.readString()
        _id = parcel.readString()
        proxyInfo = parcel.readParcelable(ShowProxyInfoBean::class.java.classLoader)
    }

    /**
     * A missing id becomes an empty string, because the interface needs a non-null value.
     */
    override val id: String
        get() = _id ?: ""

    override val count: Int
        get() = 1

    override val type: Int
        get() = 2

    override val multiGoods: List<GoodsOrder>?
        get() = null

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(name)
        parcel.writeString(_id)
        parcel.writeParcelable(proxyInfo, flags)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<ShowExclusiveProxy> {
        override fun createFromParcel(parcel: Parcel): ShowExclusiveProxy {
            return ShowExclusiveProxy(parcel)
        }

        override fun newArray(size: Int): Array<ShowExclusiveProxy?> {
            return arrayOfNulls(size)
        }
    }
}
