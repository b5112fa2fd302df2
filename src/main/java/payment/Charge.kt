package payment

/**
 * An order that the server created for a payment: the channel pays it, and the result is looked
 * up by its trade number.
 */
interface Charge {

    /** The key the charge's callback is kept under. */
    fun getKey(): String = outTradeNo

    /** The order's trade number. */
    val outTradeNo: String
        get() = getKey()
}
