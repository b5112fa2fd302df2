package payment

interface PayCallback {

    fun onStart(request: PayRequest)

    fun onCharged(charge: Charge)

    /**
     * Calls it to query pending payment result.
     */
    fun queryResult()

    fun onSuccess()

    fun onCancel()

    /**
     * 错误：支付通道错误，暂不支持等都属于错误。
     * @param code 错误码
     * @param message 任何需要显示给用户的警告信息，不要求一定展示。
     */
    fun payError(code: Int, message: String? = null)

    fun isFinished(): Boolean
}
