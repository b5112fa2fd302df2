package zalreto

import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.Dispatchers

/**
 * Every access returns the same shared dispatcher.
 */
val Dispatchers.asZalreToDispatcher: CoroutineDispatcher
    get() = ZalreToDispatcher
