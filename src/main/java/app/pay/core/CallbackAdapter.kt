package app.pay.core

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import payment.Charge
import payment.PayCallback
import payment.PayRequest

abstract class CallbackAdapter : PayCallback {
    private var request: PayRequest? = null
    protected var charge: Charge? = null

    @Volatile
    private var finished = false

    // Set while a result query is running, so only one runs at a time
    @Volatile
    private var checking = false
    /**
     * Queries the server once, off the main thread. A paid order reports success; anything else
     * reports cancel. Does nothing before onCharged has set a charge, after a result, or while a
     * query runs.
     */
    final override fun queryResult() {
        val charge = charge ?: return
        if (finished || checking) return
        checking = true
        GlobalScope.launch(Dispatchers.IO) {
            try {
                if (isPaid()) onSuccess() else onCancel()
            } finally {
                // Cleared in finally so a throwing isPaid() does not block later checks.
                checking = false
            }
        }
    }

    protected abstract fun onStart()
    final override fun onStart(request: PayRequest) {
        this.request = request
    }

    protected abstract fun onError2(code: Int, message: String?)
    protected abstract fun onSuccess2()

    protected abstract fun onCancel2()

    protected abstract fun isPaid(): Boolean

    /**
     * Resetting finished lets the same adapter report on a new charge.
     */
    final override fun onCharged(charge: Charge) {
        this.charge = charge
        finished = false
        GlobalScope.launch(Dispatchers.Main) {
            onStart()
        }
    }

    override fun isFinished(): Boolean {
        return finished
    }

    /**
     * The first of success, cancel or error wins. finished drops the later ones, and the subclass
     * hook runs on Main.
     */
    final override fun onSuccess() {
        if (!finished) {
            finished = true
            GlobalScope.launch(Dispatchers.Main) {
                onSuccess2()
            }
        }
    }

    final override fun onCancel() {
        if (!finished) {
            finished = true
            GlobalScope.launch(Dispatchers.Main) {
                onCancel2()
            }
        }
    }

    final override fun payError(code: Int, message: String?) {
        if (!finished) {
            finished = true
            GlobalScope.launch(Dispatchers.Main) {
                onError2(code, message)
            }
        }
    }
}
