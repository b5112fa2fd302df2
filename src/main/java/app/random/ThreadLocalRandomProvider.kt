package app.random

import java.util.Random

class ThreadLocalRandomProvider : RandomProvider() {
    /**
     * Per-instance storage; getRandom reads the current thread's entry from it.
     */
    private val randomStorage = RandomThreadLocal()
    /**
     * Returns the random instance of the current thread
     */
    override fun getRandom(): Random {
        return randomStorage.get()
    }
}
