/*
 * Converts a count between the time units wrapped by two TimeUnitWrapper values.
 */
package utils

open class TimeUnitConverter {
    companion object {
        @JvmStatic
        fun convert(
            number: Long,
            sourceUnit: TimeUnitWrapper,
            targetUnit: TimeUnitWrapper
        ): Long {
            // TimeUnit.convert truncates toward zero, so 1500 milliseconds converts to 1 second.
            return targetUnit.timeUnit.convert(number, sourceUnit.timeUnit)
        }
    }
}
