/*
 * Gson model of the server's backup-domain answer, where "backup_domain" carries the domain and
 * the integer "flag" gates its use.
 */
package com.galtenor.kxqp.domain.model

import com.google.gson.annotations.SerializedName

/**
 * Description：域名验证实体，具备域名和flag
 */
class BackupDomain {
    /**
     * domain from server
     */
    @SerializedName("backup_domain")
    var domain: String? = null
        private set

    /**
     * 开关，是否可用备份域名
     */
    @SerializedName("flag")
    private var flag = 0
    /**
     * Only a flag of exactly 1 enables the domain, and a missing flag stays 0, which means
     * disabled.
     */
    val isEnabled: Boolean
        get() = flag == 1

    override fun toString(): String {
        return "BackupDomain{" +
                "domain='" + domain + '\'' +
                ", flag=" + flag +
                '}'
    }
}
