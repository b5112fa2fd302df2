/*
 * Models a coupon that Gson parses from JSON and that Android components pass to each other as a
 * Parcelable. The availability checks divide the synced service time by 1000 and compare it with
 * startTime and endTime, so those fields are treated as seconds. getExpireDate multiplies endTime
 * by 1000 again before formatting. useType decides how getDiscountSpan renders the amount and how
 * calculateReduceMoney computes the saving. The Parcel constructor must read the fields in exactly
 * the order writeToParcel writes them.
 */
package com.galtenor.kxqp.ui.data.model

import android.os.Parcel
import android.os.Parcelable
import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.style.AbsoluteSizeSpan
import app.util.ServiceTimeSync
import com.google.gson.annotations.SerializedName
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import appcontext.AppContextHolder
import kotlin.math.max

/**
 * Description: 优惠券
 */
data class Coupon(
    @SerializedName("id") val id: Int,
    @SerializedName("title") val title: String?,
    @SerializedName("desc") val desc: String?,
    @SerializedName("applicableGoods") val applicableGoods: String?,
    @SerializedName("startTime") val startTime: Long,
    @SerializedName("endTime") val endTime: Long,
    @SerializedName("status") val status: Int,
    @SerializedName("useType") val useType: Int,
    @SerializedName("fullMoney") val fullMoney: Double,
    @SerializedName("reduceMoney") val reduceMoney: Double,
    @SerializedName("discount") val discount: Double,
    @SerializedName("probationDay") val probationDay: Int,
    @SerializedName("applicableVipType") val applicableVipType: String?,
    @SerializedName("couponId") val couponId: Int,
    @SerializedName("actType") val actType: Int,
    @SerializedName("alertIntervalTime") val alertIntervalTime: Int,
    @SerializedName("alertNum") val alertNum: Int,
    @SerializedName("alertMaxNum") val alertMaxNum: Int
) : Parcelable {

    /**
     * Android finds the creator through the CREATOR name. This companion therefore rebuilds
     * coupons from a Parcel and also holds the status, use type, VIP type and act type codes.
     */
    companion object CREATOR : Parcelable.Creator<Coupon> {

        /** 未使用的优惠券 */
        const val STATUS_UNUSED = 1

        /** 已使用的优惠券 */
        const val STATUS_USED = 2

        /** 满减 */
        const val USE_TYPE_FULL_REDUCTION = 1
        /** 折扣 */
        const val USE_TYPE_DISCOUNT = 2
        /** 试玩*/
        const val USE_TYPE_TRIAL = 3

        /** 可以抵扣会员 */
        const val APPLICABLE_VIP = "1"
        /** 日会员 */
        const val VIP_TYPE_DAILY = "10"
        /** 月会员 */
        const val VIP_TYPE_MONTHLY = "40"
        /** 季度会员 */
        const val VIP_TYPE_QUARTERLY = "60"
        /** 半年会员 */
        const val VIP_TYPE_HALF_YEARLY = "80"
        /** 年会员 */
        const val VIP_TYPE_YEARLY = "100"

        /** 优惠券上弹*/
        const val ACT_TYPE_MEMBER_PAGE = 1  //会员营销页

        override fun createFromParcel(parcel: Parcel): Coupon {
            return Coupon(parcel)
        }

        override fun newArray(size: Int): Array<Coupon?> {
            return arrayOfNulls(size)
        }
    }

    /** 优惠券是否可用 */
    fun isAvailable() = isUnused() && !isCurrentlyUnavailable() && !isExpired() && !applicableGoods.isNullOrEmpty()
    /** 优惠券是否尚未到使用时间 */
    fun isCurrentlyUnavailable() = ServiceTimeSync.getServiceTime(AppContextHolder.getApplication()) / 1000 < startTime
    /** 优惠券是否已经过期 */
    fun isExpired() = ServiceTimeSync.getServiceTime(AppContextHolder.getApplication()) / 1000 > endTime
    /** 优惠劵是否已经使用*/
    fun isUsed() = status == STATUS_USED
    /** 优惠劵是否未使用*/
    fun isUnused() = status == STATUS_UNUSED
    /** 优惠劵是否可以抵扣vip */
    fun isApplicableToVip() = applicableGoods == APPLICABLE_VIP
    /**
     * Returns false unless applicableGoods marks the coupon for VIP. applicableVipType is a comma
     * list, matched exactly with no trimming. For full reduction the original price must also
     * reach fullMoney. Example: "10,40" with vipType "40", fullMoney 30 and originPrice 25 gives
     * false, while originPrice 30 gives true.
     */
    fun isApplicableToVipType(vipType: String, originPrice: Float): Boolean {
        if (!isApplicableToVip()) return false
        val applicableVipTypeList = applicableVipType?.split(",")
        val con = applicableVipTypeList?.contains(vipType) ?: false
        return if (con && useType == USE_TYPE_FULL_REDUCTION) {
            originPrice >= fullMoney
        } else {
            con
        }
    }

    /** 获取过期日期 */
    fun getExpireDate(): String {
        // endTime is in seconds, so it is multiplied by 1000 for Date. The text uses the device's
        // default locale and time zone.
        return SimpleDateFormat("yyyy年MM月dd日", Locale.getDefault())
            .format(Date(endTime * 1000))
    }

    /** 获取满减/折扣的显示字符串 */
    fun getDiscountSpan(): CharSequence {
        // Any useType other than full reduction or discount yields an empty string.
        return when (useType) {
            USE_TYPE_FULL_REDUCTION -> {
                // reduceMoney is a Double, so 20 renders as ¥20.0. The currency sign at index 0
                // gets 12dp and the rest gets 24dp.
                val str = "¥$reduceMoney"
                val spannableString = SpannableStringBuilder(str)
                spannableString.setSpan(
                    AbsoluteSizeSpan(12, true),
                    0, 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
                )
                spannableString.setSpan(
                    AbsoluteSizeSpan(24, true),
                    1, str.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
                )
                spannableString
            }
            USE_TYPE_DISCOUNT -> {
                // With discount 8.5 the text is 8.5折. The number gets 24dp and only the final
                // character 折 gets 12dp.
                val str = "${discount}折"
                val spannableString = SpannableStringBuilder(str)
                spannableString.setSpan(
                    AbsoluteSizeSpan(24, true),
                    0, str.length - 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
                )
                spannableString.setSpan(
                    AbsoluteSizeSpan(12, true),
                    str.length - 1, str.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
                )
                spannableString
            }
            else -> ""
        }
    }

    /**
     * 计算优惠金额
     * @param price 原价
     */
    fun calculateReduceMoney(price: Float): Double {
        // Returns the amount saved, which is price minus the price after the coupon. Full
        // reduction saves min(reduceMoney, price) once price reaches fullMoney, and 0 otherwise;
        // price 50, fullMoney 30 and reduceMoney 10 save 10. Discount counts in tenths, so price
        // 30 with discount 8 pays 24 and saves 6. Other types save 0.
        return price - when (useType) {
            USE_TYPE_FULL_REDUCTION -> if (fullMoney <= price.toDouble()) {
                max(price.toDouble() - reduceMoney, 0.0)
            } else {
                price.toDouble()
            }
            USE_TYPE_DISCOUNT -> price.toDouble() * discount / 10
            else -> price.toDouble()
        }
    }

    /**
     * Reads the fields in the same order writeToParcel writes them. A change to one sequence must
     * be mirrored in the other, or values shift into the wrong fields.
     */
    constructor(parcel: Parcel) : this(
        parcel.readInt(),//id
        parcel.readString(),//title
        parcel.readString(),//desc
        parcel.readString(),//applicableGoods
        parcel.readLong(),//startTime
        parcel.readLong(),//endTime
        parcel.readInt(),//status
        parcel.readInt(),//useType
        parcel.readDouble(),//fullMoney
        parcel.readDouble(),//reduceMoney
        parcel.readDouble(),//discount
        parcel.readInt(),//probationDay
        parcel.readString(),//applicableVipType
        parcel.readInt(),//couponId
        parcel.readInt(),//actType
        parcel.readInt(),//alertIntervalTime
        parcel.readInt(),//alertNum
        parcel.readInt()//alertMaxNum
    ) {
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeInt(id)
        parcel.writeString(title)
        parcel.writeString(desc)
        parcel.writeString(applicableGoods)
        parcel.writeLong(startTime)
        parcel.writeLong(endTime)
        parcel.writeInt(status)
        parcel.writeInt(useType)
        parcel.writeDouble(fullMoney)
        parcel.writeDouble(reduceMoney)
        parcel.writeDouble(discount)
        parcel.writeInt(probationDay)
        parcel.writeString(applicableVipType)
        parcel.writeInt(couponId)
        parcel.writeInt(actType)
        parcel.writeInt(alertIntervalTime)
        parcel.writeInt(alertNum)
        parcel.writeInt(alertMaxNum)
    }

    override fun describeContents(): Int {
        // No file descriptors are written, so no special content flags are reported.
        return 0
    }


}
