/*
 * Models one purchasable goods item that Gson fills from JSON keys matching its field names,
 * except vip_type, and that passes between Android components as a Parcelable. It implements
 * GoodsOrder by deriving type from cate, fixing count to 1 and reporting no combined goods. The
 * Parcel constructor and writeToParcel must list the same nineteen values in the same order, or
 * every later field is read from the wrong slot.
 */
package com.galtenor.kxqp.pay.bean

import android.os.Parcel
import android.os.Parcelable

import com.google.gson.annotations.SerializedName

import nn.IntParser

import payment.GoodsOrder

class GoodsBean() : Parcelable, GoodsOrder {
    /**
     * 商品id
     */
    override var id: String = ""
        /**
         * Only code inside the class, such as the Parcel constructor, can assign id.
         */
        private set
    /**
     * 商品类型
     * 1、vip会员
     * 2、专属代理
     * 3、ip
     */
    var cate: String = ""
    /**
     * 商品类型名称
     */
    var cate_name: String = ""
    /**
     * 标题
     */
    var title: String = ""
    /**
     * 原价格(如果有优惠)
     */
    var original: Float = 0f
    /**
     * 实际售价
     */
    var price: Float = 0f
    /**
     * 按天计费继续时间
     * 季卡类型时 表示折算单价
     */
    var dayprice: Float = 0f
    /**
     * 按月计费，继续时间
     */
    var monthprice: Float = 0f
    /**
     * 时长
     */
    var length: String = ""
    /**
     * 日或者周同时也对应unit_flag参数传值
     * day 日；
     * week 周；
     * month 月；
     * quarter 季度
     * year 年；
     */
    var unit: String = ""
    /**
     * 折算单价 支持传入数学表达式 eg.unit_price = price/3
     */
    var unit_price: String = ""
    /**
     * 折算单价标记
     * 如果unit_flag="quarter";
     * 对应unit="day"或"ip"时，折算单价为price/当前ip商品的day对应时长
     */
    var unit_flag: String = ""
    var desc: String = ""
    var tag: String = ""
    /**
     * 支付方式
     * 0、未知
     * 1、google play
     * 2、UC支付
     * 3、支付宝
     * 4、微信
     */
    var payMethod: Int = 0

    /**
     * Derives the numeric type from the cate string, so cate "2" gives 2, and gives -1 whenever
     * IntParser.parseOrNull returns null.
     */
    override val type: Int
        get() = IntParser.parseOrNull(cate) ?: -1

    // the stored value is parcelled, but the reported count is always 1
    override var count: Int = 1
        get() = 1
        /**
         * The setter still writes the backing field, which the Parcel constructor uses, but reads
         * through the getter never see that value.
         */
        private set

    var actualPrice: Float = 0f

    var vipDays = 0

    @SerializedName("vip_type")
    var vipType: Int = 0

    /**
     * A single goods item carries no combined goods.
     */
    override val multiGoods: List<GoodsOrder>?
        get() = null

    /**
     * Reads values in exactly the order writeToParcel writes them; each string becomes empty when
     * the parcel holds null.
     */
    constructor(parcel: Parcel) : this() {
        id = parcel.readString() ?: ""
        cate = parcel.readString() ?: ""
        cate_name = parcel.readString() ?: ""
        title = parcel.readString() ?: ""
        original = parcel.readFloat()
        price = parcel.readFloat()
        dayprice = parcel.readFloat()
        monthprice = parcel.readFloat()
        length = parcel.readString() ?: ""
        unit = parcel.readString() ?: ""
        unit_price = parcel.readString() ?: ""
        unit_flag = parcel.readString() ?: ""
        desc = parcel.readString() ?: ""
        tag = parcel.readString() ?: ""
        payMethod = parcel.readInt()
        count = parcel.readInt()
        actualPrice = parcel.readFloat()
        vipDays = parcel.readInt()
        vipType = parcel.readInt()
    }

    override fun toString(): String {
        return "GoodsBean(id='$id', cate='$cate', cate_name='$cate_name', title='$title', original=$original, " +
            "price=$price, dayprice=$dayprice, monthprice=$monthprice, length='$length', unit='$unit', " +
            "unit_price='$unit_price', unit_flag='$unit_flag', desc='$desc', tag='$tag', payMethod=$payMethod, " +
            "count=$count, actualPrice=$actualPrice, vipDays=$vipDays), vipType=$vipType"
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(id)
        parcel.writeString(cate)
        parcel.writeString(cate_name)
        parcel.writeString(title)
        parcel.writeFloat(original)
        parcel.writeFloat(price)
        parcel.writeFloat(dayprice)
        parcel.writeFloat(monthprice)
        parcel.writeString(length)
        parcel.writeString(unit)
        parcel.writeString(unit_price)
        parcel.writeString(unit_flag)
        parcel.writeString(desc)
        parcel.writeString(tag)
        parcel.writeInt(payMethod)
        // Reading count here goes through the custom getter, so 1 is written whatever the backing
        // field holds.
        parcel.writeInt(count)
        parcel.writeFloat(actualPrice)
        parcel.writeInt(vipDays)
        parcel.writeInt(vipType)
    }

    override fun describeContents(): Int {
        return 0
    }

    /**
     * Besides rebuilding instances from parcels, the companion holds shared constants; UNIT_DAY,
     * UNIT_MONTH and UNIT_YEAR match the values documented for unit.
     */
    companion object CREATOR : Parcelable.Creator<GoodsBean> {
        /**
         * 划算
         */
        const val TAG_HUASUAN = "划算"
        const val UNIT_DAY = "day"
        const val UNIT_MONTH = "month"
        const val UNIT_YEAR= "year"

        override fun createFromParcel(parcel: Parcel): GoodsBean {
            return GoodsBean(parcel)
        }

        override fun newArray(size: Int): Array<GoodsBean?> {
            return arrayOfNulls(size)
        }
    }
}
