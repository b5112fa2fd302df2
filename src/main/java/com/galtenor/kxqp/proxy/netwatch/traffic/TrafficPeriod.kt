/*
 * Tracks traffic within a period by polling a running counter that subclasses supply. accumulate
 * adds the growth since the last snapshot to the total and keeps the largest single step as the
 * peak. clearPeriod and resetPeriod both start a fresh period.
 */
package com.galtenor.kxqp.proxy.netwatch.traffic

import com.galtenor.kxqp.gs.util.LogUtil2
import kotlin.math.max

abstract class TrafficPeriod(protected open val pkgName: String) {

    protected open var lastSnapshot = 0L
    @Volatile open var periodTotal = 0L
    @Volatile open var periodPeak = 0L

    /** 阶段内累计流量，更新periodTotal和periodPeak */
    open fun accumulate() {
        val current = readCounter()
        val new = current - lastSnapshot
        LogUtil2.d("CalcFlowPeriod", "${getLabel()}/calc,current:$current,last:$lastSnapshot,new:$new")

        // Example: with a snapshot of 100, a reading of 250 adds 150. A later reading of 80 counts
        // as a counter drop and resets, so the next call counts the whole reading.
        if (new >= 0) {
            periodTotal += new
            periodPeak = max(new, periodPeak)
            lastSnapshot = current
        } else resetPeriod()
    }

    /** 清除阶段计数，lastSnapshot设为当前读数 */
    fun clearPeriod() {
        LogUtil2.d("CalcFlowPeriod", "${getLabel()}/clear")
        periodTotal = 0; periodPeak = 0; lastSnapshot = readCounter()
    }

    /** 重置阶段计数，lastSnapshot归零 */
    fun resetPeriod() {
        LogUtil2.d("CalcFlowPeriod", "${getLabel()}/reset")
        periodTotal = 0; periodPeak = 0; lastSnapshot = 0L
    }

    protected abstract fun readCounter(): Long
    protected abstract fun getLabel(): String

    companion object
}
