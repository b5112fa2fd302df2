/*
 * Wraps an existing uncaught-exception handler: unless the crash is the foreground-service start
 * timeout, it asks the main process to restart the VPN services, then passes the exception on.
 */
package lanvezo

class BackgroundExceptionHandler(
    private val delegate: Thread.UncaughtExceptionHandler?
) : Thread.UncaughtExceptionHandler {

    private val tag = "BgUncatchExHandler"

    override fun uncaughtException(t: Thread, e: Throwable) {
        // A null message does not match, so it also leads to a restart.
        if (e.message?.contains("Context.startForegroundService() did not then call Service.startForeground()") != true
        ) {
            MainProcessCaller.restartVpnServices()
        }
        ("uncaughtException: ${e.message},thread=${t.id}")
        delegate?.uncaughtException(t, e)
    }
}
