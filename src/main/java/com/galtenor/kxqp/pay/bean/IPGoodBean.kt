/*
 * Models an IP goods item that implements GoodsOrder with a fixed type of 3, a count of 1 and no
 * combined goods, and passes between components as a Parcelable. The Parcel constructor reads the
 * six properties in the same order writeToParcel writes them.
 */
package com.galtenor.kxqp.pay.bean

import android.os.Parcel
import android.os.Parcelable

import payment.GoodsOrder

data class IPGoodBean(
    /**
     * 右上角角标
     */
    val corner_mark: String?,
    override val id: String,
    val name: String,
    val price: Float,
    val unit_flag: String,
    val unit_price: String
) : GoodsOrder, Parcelable {

    /**
     * The value 3 matches the ip category listed for cate in GoodsBean.
     */
    override val type: Int
        get() = 3

    override val count: Int
        get() = 1

    override val multiGoods: List<GoodsOrder>?
        get() = null

    /**
     * corner_mark stays nullable, while each other string becomes empty when the parcel holds
     * null.
     */
    constructor(parcel: Parcel) : this(
        parcel.readString(),
        parcel.readString() ?: "",
        parcel.readString() ?: "",
        parcel.readFloat(),
        parcel.readString() ?: "",
        parcel.readString() ?: ""
    ) {
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(corner_mark)
        parcel.writeString(id)
        parcel.writeString(name)
        parcel.writeFloat(price)
        parcel.writeString(unit_flag)
        parcel.writeString(unit_price)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<IPGoodBean> {
        override fun createFromParcel(parcel: Parcel): IPGoodBean {
            return IPGoodBean(parcel)
        }

        override fun newArray(size: Int): Array<IPGoodBean?> {
            return arrayOfNulls(size)
        }
    }
}
