/*
 * Gson-serializable record of a failed domain request that pairs the domain with the exception
 * text. productId is the same fixed value for every record.
 */
package com.galtenor.kxqp.domain.model

import com.google.gson.annotations.SerializedName

/**
 * Description：域名请求失败记录
 */
class DomainRecord(domain: String, exception: String) {

    @SerializedName("domain")
    val domain: String = domain

    @SerializedName("exception")
    val exception: String = exception

    @SerializedName("productId")
    val productId: String = "7000"
}
