/*
 * Carries the ad slot fields that reporting needs, plus entryName and ty. Those two are set after
 * construction and default to empty.
 */
package com.galtenor.kxqp.avds.config

data class AdReportBiBaseBean(
    var splashPosition: Int,//运营位
    var adPlat: Int,//商, 中台服务器传过来的, 广告 商的id
    var adId: String,//广告位id
    var priceObj: String,//广告 当前用到的 底价 对象
    var adTag: String,//中台服务商的 广告位(中台) 的tag

) {
    //分组名称
    var entryName = ""

    //TLB位置
    var ty = ""
    /**
     * Compares only the five constructor fields, so beans that differ just in entryName or ty are
     * equal; hashCode matches this.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is AdReportBiBaseBean) return false

        if (splashPosition != other.splashPosition) return false
        if (adPlat != other.adPlat) return false
        if (adId != other.adId) return false
        if (priceObj != other.priceObj) return false
        if (adTag != other.adTag) return false

        return true
    }

    /**
     * Folds the same five fields with multiplier 31; since they are vars, changing one after
     * storing the bean in a hash set strands it.
     */
    override fun hashCode(): Int {
        var result = splashPosition
        result = 31 * result + adPlat
        result = 31 * result + adId.hashCode()
        result = 31 * result + priceObj.hashCode()
        result = 31 * result + adTag.hashCode()
        return result
    }

    override fun toString(): String {
        return "AdReportBiBaseBean(splashPosition=$splashPosition, adPlat=$adPlat, adId='$adId', priceObj='$priceObj', adTag='$adTag', entryName='$entryName', ty='$ty')"
    }


}
