package app.random

import app.math.PlatformHolder
import java.io.Serializable

/**
 * Base class of random sources
 */
abstract class RandomSource {
    /**
     * Generates random int values
     */
    abstract fun nextInt(): Int

    /**
     * The default random source, backed by the shared platform instance
     */
    companion object DefaultRandomSource : RandomSource(), Serializable {
        /**
         * Shared random source supplied by the platform
         */
        private val shared = PlatformHolder.implementation.defaultRandom()

        /**
         * Every caller shares one platform random, obtained once when the companion initialises.
         */
        override fun nextInt(): Int = shared.nextInt()
    }

}
