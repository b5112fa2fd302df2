package com.galtenor.kxqp.ui.vip

/**
 * Stateless and no-op, so one shared object serves every expiring-dialog call.
 */
internal object ExpiringDialogCallback : (Int) -> Unit {
    override fun invoke(result: Int) {
        // the dialog result is ignored
    }
}
