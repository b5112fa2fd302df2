/*
 * Builds a thread that runs block, applies only the options given, and starts it unless run is
 * false.
 */
package app.thread

object ThreadUtils {

    @JvmStatic
    fun newThread(
        run: Boolean = true,
        daemon: Boolean = false,
        classLoader: ClassLoader? = null,
        name: String? = null,
        priority: Int = -1,
        block: () -> Unit
    ): Thread {
        val callable = object : Thread() {
            override fun run() {
                block.invoke()
            }
        }
        if (daemon) {
            callable.isDaemon = true
        }
        // The default of -1 keeps the priority inherited from the creating thread. Thread rejects
        // values above its maximum of 10.
        if (priority > 0) {
            callable.priority = priority
        }
        if (name != null) {
            callable.name = name
        }
        if (classLoader != null) {
            callable.contextClassLoader = classLoader
        }
        if (run) {
            callable.start()
        }
        return callable
    }
}
