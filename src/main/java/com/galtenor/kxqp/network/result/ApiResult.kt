/*
 * Wraps a reply's status code, optional payload and message.
 */
package com.galtenor.kxqp.network.result

data class ApiResult<T> @JvmOverloads constructor(
    var code: Int,
    var data: T? = null,
    var msg: String = ""
)
