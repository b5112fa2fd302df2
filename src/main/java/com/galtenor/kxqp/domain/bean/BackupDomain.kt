/*
 * Gson model for a domain under "backup_domain" plus an integer "flag". isFlagSet is true only
 * when flag equals exactly 1.
 */
package com.galtenor.kxqp.domain.bean

import com.google.gson.annotations.SerializedName

/**
 * 备份域名
 * <p>
 */
class BackupDomain {
    @SerializedName("backup_domain")
    val domain: String? = null

    @SerializedName("flag")
    private val flag = 0

    fun isFlagSet() = flag == 1

    override fun toString(): String {
        return "BackupDomain{" +
                "domain='" + domain + '\'' +
                ", flag=" + flag +
                '}'
    }
}
