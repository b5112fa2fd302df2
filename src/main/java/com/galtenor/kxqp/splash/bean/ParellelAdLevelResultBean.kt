/*
 * Holds one result record: batch, probe, type, position and tag strings, plus per-level results.
 * Each level result lists detail entries of ad id, ok flag and price. Every string and list is
 * nullable and every Int defaults to 0, so unset values read as null or 0.
 */
package com.galtenor.kxqp.splash.bean

class ParellelAdLevelResultBean {
    var batch_id: String? = null
    var probe_id: String? = null
    var ty: String? = null
    var pos: String? = null
    var tag: String? = null
    /**
     * Null when not set. Callers must check it before iterating.
     */
    var results: List<ResultsDTO>? = null

    override fun toString(): String {
        // The label reads batchId/probeId, while the fields are batch_id/probe_id.
        return "ParellelAdLevelResultBean{" +
                "batchId='" + batch_id + '\''.toString() +
                ", probeId='" + probe_id + '\''.toString() +
                ", ty='" + ty + '\''.toString() +
                ", pos='" + pos + '\''.toString() +
                ", tag='" + tag + '\''.toString() +
                ", results=" + results +
                '}'.toString()
    }

    class ResultsDTO {
        var adPlat: Int = 0
        var logicPlat: String? = null
        var level: Int = 0
        var detail: List<DetailDTO>? = null

        /**
         * Prints level first, ahead of adPlat, unlike the field order.
         */
        override fun toString(): String {
            return "ResultsDTO{" +
                    "level=" + level +
                    ", adPlat=" + adPlat +
                    ", logicPlat='" + logicPlat + '\''.toString() +
                    ", detail=" + detail +
                    '}'.toString()
        }

        class DetailDTO {
            var adId: String? = null
            var ok: Int = 0
            var price: Int = 0

            /**
             * Prints price before ok.
             */
            override fun toString(): String {
                return "DetailDTO{" +
                        "adId='" + adId + '\''.toString() +
                        ", price=" + price +
                        ", ok=" + ok +
                        '}'.toString()
            }
        }
    }
}
