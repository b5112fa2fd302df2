/*
 * Holds the common and VIP region lists from a response, with helpers that treat a null list as
 * empty. Each Region is a value type whose id joins code and VIP flag in the same form that
 * ShowAreaBean.getId builds.
 */
package com.galtenor.kxqp.ui.data.model

import android.text.TextUtils

data class ReginsBean(val common: List<Region>?, val vip: List<Region>?) : Jsonstr {

    fun isVipEmpty(): Boolean {
        return vip?.isEmpty() ?: true
    }

    fun isCommonEmpty(): Boolean {
        return common?.isEmpty()?: true
    }

    /**
     * True only when both lists have entries; a single empty or null list gives false.
     */
    fun isNotEmpty(): Boolean {
        return !isVipEmpty() && !isCommonEmpty()
    }

    data class Region(
        val region: String,
        var name: String,
        var nameEn: String,
        val isVip: Int,
        val recommend : Int
    ) :
        Jsonstr, Cloneable {

        /**
         * For example, region "hk" with isVip 1 gives "hk-1", the key that NodeManager.getRegion
         * matches.
         */
        val id get() = "$region-$isVip"

        /**
         * Builds a new instance from the same field values instead of calling super.clone.
         */
        override fun clone(): Region {
            return Region(region, name, nameEn, isVip, recommend)
        }

        /**
         * Equality ignores recommend, and hashCode uses the same four fields. So regions that
         * differ only in recommend are equal and hash alike.
         */
        override fun equals(other: Any?): Boolean {
            return if (other is Region) {
                TextUtils.equals(region, other.region) && isVip == other.isVip
                        && TextUtils.equals(name, other.name)
                        && TextUtils.equals(nameEn, other.nameEn)
            }else {
                false
            }
        }

        override fun hashCode(): Int {
            var result = region.hashCode()
            result = 31 * result + name.hashCode()
            result = 31 * result + nameEn.hashCode()
            result = 31 * result + isVip
            return result
        }

    }

}
