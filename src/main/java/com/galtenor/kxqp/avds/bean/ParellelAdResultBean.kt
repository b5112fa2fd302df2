/*
 * Carries the outcome of one parallel ad-loading run: batch and probe identifiers, the winning id,
 * cache, timeout and retry state, and one AdResult per ad source.
 */
package com.galtenor.kxqp.avds.bean

/**
 * APP加载并行策略结果
 */
class ParellelAdResultBean {

    /**
     * The identifiers default to empty strings, while results, ty and pos stay null until they are
     * set.
     */
    var batch_id: String = ""
    var probe_id: String = ""
    var tag: String = ""
    var winId: String = ""
    var useCache: Boolean = false
    var apiLoadTimeOut: Boolean = false
    var launchStatus: Int = 0
    var tryAgain: Int = 0


    var results: List<AdResult>? = null
    var ty: String? = null
    var pos: String? = null

    /**
     * Boolean and Int fields are printed inside quotes, and results prints each AdResult through
     * its own toString.
     */
    override fun toString(): String {
        return "ParellelAdResultBean{" +
                "batch_id='" + batch_id + '\'' +
                ", probe_id='" + probe_id + '\'' +
                ", tag='" + tag + '\'' +
                ", winId='" + winId + '\'' +
                ", useCache='" + useCache + '\'' +
                ", apiLoadTimeOut='" + apiLoadTimeOut + '\'' +
                ", launchStatus='" + launchStatus + '\'' +
                ", tryAgain='" + tryAgain + '\'' +
                ", results=" + results +
                ", ty=" + ty +
                ", pos=" + pos +
                '}'
    }

    /**
     * Describes one candidate ad in results; adPlat and price are plain Ints that default to 0.
     */
    class AdResult {
        var id: String? = null
        var ty: String? = null
        var pos: String? = null
        var adPlat = 0
        var logicPlat: String? = null
        var adId: String? = null
        var price = 0

        override fun toString(): String {
            return "AdResult{" +
                    "id='" + id + '\'' +
                    ", ty='" + ty + '\'' +
                    ", pos='" + pos + '\'' +
                    ", adPlat=" + adPlat +
                    ", logicPlat='" + logicPlat + '\'' +
                    ", adId='" + adId + '\'' +
                    ", price=" + price +
                    '}'
        }
    }
}
