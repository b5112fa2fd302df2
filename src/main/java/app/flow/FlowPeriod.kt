package app.flow

import kotlin.math.max
import logging.Logger

/**
 * 按周期统计某个应用的流量
 */
abstract class FlowPeriod(pkg: String) {
    open val packageName: String = pkg

    /**
     * Traffic accumulated since the last clear() or reset().
     */
    @Volatile
    open var totalFlow: Long = 0
    /**
     * The largest increment seen between two calculations.
     */
    @Volatile
    open var peakFlow: Long = 0
    /**
     * The total traffic at the previous calculation.
     */
    open var lastTotal: Long = 0

    /**
     * to calculate current flow statics, should be called periodically.
     */
    open fun calculate() {
        val newTotal = queryFlow()
        // Example: lastTotal 100 and query 250 give newCount 150. totalFlow grows by 150 and
        // peakFlow becomes at least 150.
        val newCount = newTotal - lastTotal
        Logger.d(TAG, "${getCategory()}/calc,current:$newTotal,last:$lastTotal,new:$newCount")
        if (newCount >= 0) {
            totalFlow += newCount
            peakFlow = max(newCount, peakFlow)
            lastTotal = newTotal
        } else { // counter went backwards, start over
            reset()
        }
    }

    fun clear() {
        Logger.d(TAG, "${getCategory()}/clear")
        totalFlow = 0
        peakFlow = 0
        // The baseline is re-read, so the next calculate() counts only traffic after this call.
        lastTotal = queryFlow()
    }

    fun reset() {
        Logger.d(TAG, "${getCategory()}/reset")
        totalFlow = 0
        peakFlow = 0
        // With a zero baseline, the next calculate() counts the whole current counter value as new
        // traffic.
        lastTotal = 0
    }

    abstract fun queryFlow(): Long

    abstract fun getCategory(): String

    companion object {
        private const val TAG = "CalcFlowPeriod"
    }
}
