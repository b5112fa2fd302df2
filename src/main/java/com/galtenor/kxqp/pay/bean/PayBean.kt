/*
 * Holds one checkout order made of an optional regular good and an optional IP good, plus the
 * chosen exclusive line, pay type and coupon, and exposes it as a GoodsOrder. The type, id and
 * cate getters read whichever beans are set: both beans give type 4 and cate "4", and an IP good
 * alone gives cate "3". The Parcel constructor reads fields in the same order writeToParcel writes
 * them, so the two must change together.
 */
package com.galtenor.kxqp.pay.bean

import android.os.Parcel
import android.os.Parcelable

import com.galtenor.kxqp.ui.data.model.Coupon
import com.galtenor.kxqp.ui.data.model.ShowExclusiveProxy

import org.json.JSONArray
import org.json.JSONObject

import payment.GoodsOrder

class PayBean() : GoodsOrder, Parcelable {

    /**
     * Starts non-null, so the getters treat the order as holding a regular good unless this is set
     * to null.
     */
    var goodsBean: GoodsBean? = GoodsBean()
    var ipGoodBean: IPGoodBean? = null

    var orderName: String = ""
    var orderPrice: Float = 0f

    //可支持的专线列表
    var exclusiveLineList: MutableList<ShowExclusiveProxy> = mutableListOf()
    //当前选择专线
    var exclusiveLineIndex: Int = -1

    var payType = 1

    //优惠券
    var coupon: Coupon? = null

    /**
     * The both-beans case is checked first, so 4 wins over either bean's own type.
     */
    override val type: Int get() {
        return when {
            goodsBean != null && ipGoodBean != null -> 4
            goodsBean != null -> goodsBean!!.type
            ipGoodBean != null -> ipGoodBean!!.type
            else -> -1
        }
    }

    /**
     * Counts the beans whose price is non-null, so 0 to 2.
     */
    override val count: Int get() {
        var count = 0
        goodsBean?.price?.let { count++ }
        ipGoodBean?.price?.let { count++ }
        return count
    }

    /**
     * Returns null unless both beans are set.
     */
    override val multiGoods: MutableList<GoodsOrder>? get() {
        if (goodsBean != null && ipGoodBean != null) {
            return mutableListOf(goodsBean!!, ipGoodBean!!)
        }
        return null
    }

    /**
     * An IP good is always sent as goodsType 3. A non-numeric cate or id throws inside the try,
     * which skips every entry not yet added, so the array can come back empty.
     */
    fun getMultiGoodParams(): JSONArray {
        val jsonArray = JSONArray()
        try {
            goodsBean?.let {
                val json = JSONObject()
                json.put("goodsType", it.cate.toInt())
                json.put("goodsId", it.id.toInt())
                jsonArray.put(json)
            }
            ipGoodBean?.let {
                val json = JSONObject()
                json.put("goodsType", 3)
                json.put("goodsId", it.id.toInt())
                jsonArray.put(json)
            }
        } catch (e: Exception) {
        }
        return jsonArray
    }

    override val id: String get() {
        if (goodsBean != null) return goodsBean!!.id
        if (ipGoodBean != null) return ipGoodBean!!.id
        // The default index of -1 means no line is chosen, which falls through to "".
        if (exclusiveLineIndex >= 0 && exclusiveLineIndex < exclusiveLineList.size) {
            return exclusiveLineList[exclusiveLineIndex].id
        }
        return ""
    }

    fun getCate(): String {
        if (goodsBean != null && ipGoodBean != null) return "4"
        if (goodsBean != null) return goodsBean!!.cate
        if (ipGoodBean != null) return "3"
        return ""
    }

    override fun describeContents(): Int = 0

    /**
     * The order of these writes must match the reads in the Parcel constructor.
     */
    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeParcelable(goodsBean, flags)
        dest.writeFloat(orderPrice)
        dest.writeString(orderName)
        dest.writeTypedList(exclusiveLineList)
        dest.writeInt(exclusiveLineIndex)
        dest.writeInt(payType)
        dest.writeParcelable(coupon, flags)
        dest.writeValue(ipGoodBean)
    }

    constructor(parcel: Parcel):this(){
        // A missing bean is restored as a fresh GoodsBean, matching the field's default.
        goodsBean = parcel.readParcelable(GoodsBean::class.java.classLoader) ?: GoodsBean()
        orderPrice = parcel.readFloat()
        orderName = parcel.readString() ?: ""
        exclusiveLineList = parcel.createTypedArrayList(ShowExclusiveProxy.CREATOR) ?: mutableListOf()
        exclusiveLineIndex = parcel.readInt()
        payType = parcel.readInt()
        coupon = parcel.readParcelable(Coupon::class.java.classLoader)
        // Written with writeValue, so a null IP good comes back as null.
        ipGoodBean = parcel.readValue(IPGoodBean::class.java.classLoader) as? IPGoodBean
    }

    companion object CREATOR : Parcelable.Creator<PayBean> {
        override fun createFromParcel(parcel: Parcel): PayBean {
            return PayBean(parcel)
        }

        override fun newArray(size: Int): Array<PayBean?> {
            return arrayOfNulls(size)
        }

    }
}
