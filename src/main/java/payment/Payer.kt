package payment

/**
 * A payment channel whose charge is handed on once it is recorded: by default the channel pays
 * it at once and reports the result (handlePayResult).
 */
interface Payer<Request : PayRequest, C : Charge> : IPayer<Request, C> {

    override fun recordCharge(request: Request, unpaid: C) {
        handlePayResult(request, unpaid)
    }

    /** Pays the charge and tells the request's callback how it went. */
    fun handlePayResult(request: Request, unpaid: C) {}
}
