/*
 * Builds and tests ApiResult values, where code 0 means success and any other code means failure.
 */
package com.galtenor.kxqp.network.result

object ResultHelper {

    private const val CODE_SUCCESS = 0
    private const val CODE_FAILED = 1

    @JvmOverloads
    fun <T> success(data: T? = null): ApiResult<T> = ApiResult(CODE_SUCCESS, data)

    @JvmOverloads
    fun <T> error(code: Int = CODE_FAILED, msg: String = ""): ApiResult<T> =
        ApiResult(if (code == CODE_SUCCESS) CODE_FAILED else code, data = null, msg)

    fun <T> isSuccessful(apiResult: ApiResult<T>) = apiResult.code == CODE_SUCCESS

    fun <T> ApiResult<T>.isSuccess() = this.code == CODE_SUCCESS

    fun <T> error(msg: String): ApiResult<T> {
        return error(1, msg)
    }
}
