/*
 * Gson payload pairing a domain with exception text. init copies both arguments and always sets
 * productId to the same fixed string.
 */
package com.galtenor.kxqp.domain.bean

import com.google.gson.annotations.SerializedName

/**
 * 域名异常
 * <p>
 */
class DomainException(domain: String, exception: String) {
    @SerializedName("domain")
    val domain: String

    @SerializedName("exception")
    val exception: String

    @SerializedName("productId")
    val productId: String

    init {
        this.domain = domain
        this.exception = exception
        this.productId = "7000"
    }
}
