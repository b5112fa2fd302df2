/*
 * Runs coroutines on one shared thread pool. A SynchronousQueue holds no tasks, so each block goes
 * straight to an idle thread or to a newly created one. Threads are named ZalreToDispatcher-1,
 * ZalreToDispatcher-2 and so on. Every thread, core ones included, exits after 60 seconds idle, so
 * an unused pool keeps none alive.
 */
package zalreto

import kotlinx.coroutines.CoroutineDispatcher
import java.util.concurrent.SynchronousQueue
import java.util.concurrent.ThreadFactory
import java.util.concurrent.ThreadPoolExecutor
import java.util.concurrent.TimeUnit
import java.util.concurrent.atomic.AtomicInteger
import kotlin.coroutines.CoroutineContext

object ZalreToDispatcher : CoroutineDispatcher() {
    private val CPU_COUNT: Int = Runtime.getRuntime().availableProcessors()
    private val executor: ThreadPoolExecutor
    private val threadFactory: ThreadFactory = NamedThreadFactory("ZalreToDispatcher")

    override fun dispatch(context: CoroutineContext, block: Runnable) {
        executor.execute(block)
    }


    /**
     * This block must stay below the threadFactory declaration, because initializers run in source
     * order and an earlier block would pass a null factory.
     */
    init {
        executor = ThreadPoolExecutor(
                CPU_COUNT,
                Int.MAX_VALUE,
                60L,
                TimeUnit.SECONDS,
                SynchronousQueue(),
                threadFactory,
                ThreadPoolExecutor.DiscardOldestPolicy()
        )
        executor.allowCoreThreadTimeOut(true)
    }


    class NamedThreadFactory(private val threadNamePrefix: String) : ThreadFactory {
        private val threadNumber = AtomicInteger(1)

        private val threadGroup: ThreadGroup =
                System.getSecurityManager()?.threadGroup ?: Thread.currentThread().threadGroup

        override fun newThread(runnable: Runnable): Thread {
            val threadName = threadNamePrefix + "-" + threadNumber.getAndIncrement()

            "ZalreToDispatcher,newThread,name=$threadName"

            val thread = Thread(threadGroup, runnable, threadName, 0)
            // A new thread inherits its creator's priority, so this resets it to normal.
            if (thread.priority != Thread.NORM_PRIORITY) {
                thread.priority = Thread.NORM_PRIORITY
            }
            return thread
        }

    }

}
