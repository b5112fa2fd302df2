/*
 * Gson model for the backup JSON, whose "dm" field holds the domain. The private setter leaves
 * only deserialization to fill it, and it is null when the field is missing.
 */
package com.galtenor.kxqp.domain.model

import com.google.gson.annotations.SerializedName

/**
 * Description：请求阿里云备份域名实体
 */
class AliBackupDomain {
    /**
     * backup domain
     */
    @SerializedName("dm")
    var domain: String? = null
        private set

    override fun toString(): String {
        return "AliBackupDomain{" +
                "domain='" + domain + '\'' +
                '}'
    }
}
