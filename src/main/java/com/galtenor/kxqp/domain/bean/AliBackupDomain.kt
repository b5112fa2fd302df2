/*
 * Gson model holding a single domain read from the "dm" key; it stays null when the key is absent.
 */
package com.galtenor.kxqp.domain.bean

import com.google.gson.annotations.SerializedName

/**
 * 阿里云备份域名
 * <p>
 */
class AliBackupDomain {
    @SerializedName("dm")
    val domain: String? = null

    override fun toString(): String {
        return "AliBackupDomain{" +
                "domain='" + domain + '\'' +
                '}'
    }
}
