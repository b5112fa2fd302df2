/*
 * Returns the shared coroutine suspension marker through a static accessor.
 */
package app.coroutine

open class CoroutineHelper : SuspendBase() {

    companion object {
        @JvmStatic
        fun getCoroutineSuspended(): Any {
            return SuspensionState.COROUTINE_SUSPENDED
        }
    }

}
