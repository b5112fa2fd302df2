/*
 * Attaches a suppressed exception to a Throwable through reflection and supplies a default random
 * source. The Throwable methods are looked up once, in SuppressedMethods, the first time that
 * object is used.
 */
package app.math

import app.random.RandomSource
import app.random.ThreadLocalRandomProvider
import java.lang.reflect.Method

internal open class ThrowableHelper {

    open fun addSuppressed(cause: Throwable, exception: Throwable) {
        // If no matching method was found, the safe call makes this a no-op.
        SuppressedMethods.addSuppressedMethod?.invoke(cause, exception)
    }

    private object SuppressedMethods {

        @JvmField
        val addSuppressedMethod: Method?

        @JvmField
        val getSuppressedMethod: Method?

        init {
            val methods = Throwable::class.java.methods
            // Requires exactly one Throwable parameter, so only the single-argument overload
            // matches.
            addSuppressedMethod = methods.find { method ->
                method.name == "addSuppressed" &&
                        method.parameterTypes.singleOrNull() == Throwable::class.java
            }
            getSuppressedMethod = methods.find { method ->
                method.name == "getSuppressed"
            }
        }
    }

    /**
     * Open so a subclass can return another RandomSource; the base returns a new
     * ThreadLocalRandomProvider on each call.
     */
    open fun createStrategy(): RandomSource {
        return ThreadLocalRandomProvider()
    }
}
