package utils

/**
 * Shifts a value left to free its low bit, adds a flag or index there, then scales the result
 * through TimeScale.
 */
object TimeEncoding {

    @JvmStatic
    fun packHigh(value: Long): Long {
        return packHighIndexed(value)
    }

    @JvmStatic
    fun packHighIndexed(value: Long): Long {
        // Shifts first, then sets the low bit; for example, 5 becomes 11 before scaling.
        return TimeScale.scaleToMicros(value shl 1 or 1) // 最低位置1
    }

    @JvmStatic
    fun packWithOffset(value: Long, offset: Int): Long {
        return packIndexed(value, offset)
    }

    @JvmStatic
    fun packIndexed(value: Long, index: Int): Long {
        // The index is added after the shift, so 0 or 1 fills the freed bit (value 5, index 1
        // gives 11); a larger index carries into the value bits.
        val result = (value shl 1) + index
        return TimeScale.scaleToMicros(result)
    }

    @JvmStatic
    fun toMicros(micro: Long): Long {
        return scaleToMicros(micro)
    }

    @JvmStatic
    fun scaleToMicros(time: Long): Long {
        // Multiplies by one million; for example, 3 gives 3,000,000.
        return time * 1000000
    }
}
