/*
 * Exposes the shared ZalreToDispatcher as an extension on Dispatchers.
 */
package zalreto

import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.Dispatchers

fun Dispatchers.asZalreToDispatcher(): CoroutineDispatcher = ZalreToDispatcher
